package com.elderix.sdk.log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class FileUtils {
	
    /**
     * 
     * <p>Checks that the file exists and, if a checksum is given, that it matches</p>
     * @param path file will be test
     * @param checksum checksum of the file
     * @return 
     *  	true if the file exists and the checksum is null or matches the file, 
     *  	otherwise returns false
     */
	public static boolean verifyFile(String path, String checksum){
		// The result stays false unless the file exists; a null checksum means existence alone is
		// enough.
		boolean result = false;
		
		File file = new File(path);
		if(file != null && file.exists()){
			if(checksum == null){
				result = true;
			}else if(checksum.equals(StorageUtils.checksum(path))){
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * 指定されたファイルの中身を文字列に読み込みます
	 * 
	 * 文字エンコードはutf-8とみなされます
	 * 
	 * @param filePath filePath
	 * 
	 * @return 指定されたファイルの中身
	 */
	public static String readFile(String filePath) {
		return readFileWithEncoding(filePath, "utf-8");
	}

	/**
	 * 指定されたファイルの中身を指定された文字エンコードで文字列に読み込みます
	 * 
	 * @param filePath filePath
	 * @param encoding encoding
	 * 
	 * @return 指定されたファイルの中身（ファイルが存在しない場合はnull）
	 */
	public static String readFileWithEncoding(String filePath, String encoding) {
		StringBuilder sb = new StringBuilder("");
		BufferedReader br = null;
		InputStreamReader izr = null;
		
		try {
			File fr = new File(filePath);
			if (!fr.exists()) {
				return null;
			}
			izr = new InputStreamReader(new FileInputStream(filePath), encoding);
			br = new BufferedReader(izr);

			String line = null;
			// readLine strips "\n", "\r\n" and "\r", so the original line endings cannot be
			// recovered.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			Logger.exception(e);
		} finally {
			try {
				if (izr != null) {
					izr.close();
				}

				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				Logger.exception(e);
			}
		}
		
		return sb.toString();
	}

	/**
	 * 指定されたファイルの中身を、各行の末尾にseparatorを付けて文字列に読み込みます
	 * 
	 * @param filePath filePath
	 * @param separator separator
	 * @param encoding encoding
	 * 
	 * @return 指定されたファイルの中身（ファイルが存在しない場合はnull）
	 */
	public static String readFileJoined(String filePath, String separator, String encoding) {
		StringBuilder sb = new StringBuilder("");
		BufferedReader br = null;
		InputStreamReader izr = null;
		try {
			File fr = new File(filePath);
			if (!fr.exists()) {
				return null;
			}
			izr = new InputStreamReader(new FileInputStream(filePath), encoding);
			br = new BufferedReader(izr);
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line).append(separator);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (izr != null) {
					izr.close();
				}

				if (br != null) {
					br.close();
				}
			} catch (Exception e) {
				
			}
		}
		return sb.toString();
	}
	
	public static boolean overwriteFile(String filePath, String content) {
		return writeFile(filePath, content, false);
	}
	
	/**
	 * With append false the file is truncated first. Any exception, including a null content,
	 * gives false.
	 */
	public static boolean writeFile(String filePath, String content, boolean append) {
		boolean result = false;
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(filePath, append));
			bw.write(content);

			if (bw != null) {
				bw.flush();
				bw.close();
			}

			result = true;
		} catch (Exception e) {
			result = false;
		}

		return result;
	}
	
	/**
	 * Does nothing for null or a missing path. For a plain file, listFiles returns null, so the
	 * file is deleted directly.
	 */
	public static void deleteRecursively(File fileOrDirectory){
		if(fileOrDirectory == null || !fileOrDirectory.exists())
			return;
		
		File[] files = fileOrDirectory.listFiles();
		if( files == null || files.length == 0 )
		{
			fileOrDirectory.delete();
		}
		else
		{
			// Children must be removed before their parent, because File.delete only removes empty
			// directories. Failed deletes are not reported.
			for(File child : files){
				if (child.isFile()) {
		            child.delete();
		        } else {
		        	deleteRecursively(child);
		        }
		    }
			fileOrDirectory.delete();
		}
	}
}
