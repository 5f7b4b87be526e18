/*
 * Pairs an icon string with a nested Temp holding three doubles (dayc, minc, maxc). All fields are
 * read-only: getTemp returns null until temp is filled, and the three values default to 0.0.
 */
package com.dralaro.values;

/** 天气 */
public class TianQiInfo {
    private String icon;
    private Temp temp;

    public String getIcon() {
        return icon;
    }

    public Temp getTemp() {
        return temp;
    }

    /** 温度 */
    public static class Temp {
        private double dayc;
        private double minc;
        private double maxc;

        public double getDayc() {
            return dayc;
        }

        public double getMinc() {
            return minc;
        }

        public double getMaxc() {
            return maxc;
        }
    }
}
