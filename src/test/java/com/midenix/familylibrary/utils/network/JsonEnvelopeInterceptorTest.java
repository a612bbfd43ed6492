package com.midenix.familylibrary.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

public class JsonEnvelopeInterceptorTest {
    private final StandInServer server = new StandInServer();
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new JsonEnvelopeInterceptor()).build();

    @Before
    public void setUp() throws Exception {
        server.route();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String get(String path) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url("http://api.service.example/" + path).build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void passesOnOnlyTheDataOfASuccessEnvelope() throws IOException {
        String body = get("v1/family/apps");
        assertTrue(body, body.startsWith("{\"apps\":[{"));
    }

    @Test
    public void anErrorCodeFailsTheCallWithTheServersMessage() {
        try {
            get("v1/family/closed");
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("no such list"));
        }
    }
}
