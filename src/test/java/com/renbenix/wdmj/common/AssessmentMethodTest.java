package com.renbenix.wdmj.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AssessmentMethodTest {

    @Test
    public void optionPicksItsCode() {
        assertEquals(43, AssessmentMethod.changLifeWayCode(1, 43, 44, 45, 0, 0));
        assertEquals(44, AssessmentMethod.changLifeWayCode(2, 43, 44, 45, 0, 0));
        assertEquals(45, AssessmentMethod.changLifeWayCode(3, 43, 44, 45, 0, 0));
        assertEquals(9, AssessmentMethod.changLifeWayCode(4, 1, 2, 3, 9, 10));
        assertEquals(10, AssessmentMethod.changLifeWayCode(5, 1, 2, 3, 9, 10));
    }

    @Test
    public void noAnswerGivesZero() {
        assertEquals(0, AssessmentMethod.changLifeWayCode(0, 1, 2, 3, 4, 5));
        assertEquals(0, AssessmentMethod.changLifeWayCode(6, 1, 2, 3, 4, 5));
    }
}
