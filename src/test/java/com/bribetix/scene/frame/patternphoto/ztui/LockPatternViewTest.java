package com.bribetix.scene.frame.patternphoto.ztui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bribetix.scene.frame.patternphoto.PatternTestSupport;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.util.PatternCell;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {
    private final List<List<PatternCell>> detected = new ArrayList<>();
    private LockPatternView grid;

    @Before
    public void setUp() throws Exception {
        PatternTestSupport.resetKeyPaths();
        grid = new LockPatternView(RuntimeEnvironment.getApplication(), null);
        grid.setOnPatternListener(new LockPatternView.PatternListener() {
            public void onPatternStart() { }
            public void onPatternDetected(List<PatternCell> pattern) { detected.add(pattern); }
            public void onPatternCleared() { }
            public void onPatternCellAdded(List<PatternCell> pattern) { }
        });
    }

    private static List<PatternCell> cells(int... rowsAndColumns) {
        List<PatternCell> cells = new ArrayList<>();
        for (int i = 0; i < rowsAndColumns.length; i += 2) {
            cells.add(PatternCell.of(rowsAndColumns[i], rowsAndColumns[i + 1]));
        }
        return cells;
    }

    @Test
    public void aStrokeOverACellTakesItInOrderAndAStraightJumpTakesTheCellBetween() {
        PatternTestSupport.draw(grid, 0, 2, 8, 6);
        assertEquals(cells(0, 0, 0, 1, 0, 2, 1, 2, 2, 2, 2, 1, 2, 0), detected.get(0));
        // A knight's move passes no cell's centre, so nothing is added between.
        PatternTestSupport.draw(grid, 0, 5);
        assertEquals(cells(0, 0, 1, 2), detected.get(1));
    }

    @Test
    public void aSavedPatternIsTheOnlyOneVerifiedAndSurvivesItsStringForm() {
        PatternTestSupport.draw(grid, 4, 0, 3, 6);
        List<PatternCell> pattern = detected.get(0);
        LockPatternUtil util = new LockPatternUtil(RuntimeEnvironment.getApplication());
        util.saveGesture(pattern);
        assertTrue(util.verifyGesture(LockPatternUtil.stringToCells(LockPatternUtil.cellsToString(pattern))));
        grid.clearPattern();
        PatternTestSupport.draw(grid, 4, 0, 3);
        assertFalse(util.verifyGesture(detected.get(1)));
    }

    @Test
    public void noInputAfterDisable() {
        grid.disableInput();
        PatternTestSupport.draw(grid, 0, 1, 2);
        assertTrue(detected.isEmpty());
    }
}
