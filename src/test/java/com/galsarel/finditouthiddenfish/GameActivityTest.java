/*
 * Launches the app through GameTestSupport and checks the first screen: the launcher intent names
 * GameActivity, level one's fragment holds five pieces, and the countdown reads two digits that
 * drop by exactly one per second passed.
 */
package com.galsarel.finditouthiddenfish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsarel.finditouthiddenfish.fragments.GameFragment1;

import org.junit.Test;

public class GameActivityTest extends GameTestSupport {

    @Test
    public void startsAtLevelOneWithFivePiecesAndACountdown() {
        assertEquals(GameActivity.class.getName(), launchIntent.getComponent().getClassName());
        assertEquals(GameFragment1.class, level().getClass());
        assertEquals(5, container().getChildCount());
        pass(1);
        String before = text(R.id.time_remaining);
        pass(1);
        assertTrue(before.matches("\\d\\d"));
        assertEquals(Integer.parseInt(before) - 1, Integer.parseInt(text(R.id.time_remaining)));
    }
}
