package com.tellavan.wonderros.utils;

import java.math.BigDecimal;

public class NumberConverter {
    /**
     * BigDecimal(double) uses the exact binary value, so 2.675 at 2 digits gives 2.67.
     */
    public static double keepDoubleValue(double number,int numberOfDigitAfterDot){
        return (new BigDecimal(number)).setScale(numberOfDigitAfterDot, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
