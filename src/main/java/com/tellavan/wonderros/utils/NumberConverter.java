package com.tellavan.wonderros.utils;

import java.math.BigDecimal;

public class NumberConverter {
    /**
     * BigDecimal.valueOf takes the double's shortest decimal form, so 2.675 at 2 digits gives 2.68.
     */
    public static double keepDoubleValue(double number,int numberOfDigitAfterDot){
        return (BigDecimal.valueOf(number)).setScale(numberOfDigitAfterDot, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
