package com.dralaro.values;

/** 天气 */
public class TianQiInfo {
    private String icon;
    private Temp temp;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Temp getTemp() {
        return temp;
    }

    public void setTemp(Temp temp) {
        this.temp = temp;
    }

    /** 温度 */
    public static class Temp {
        private double dayc;
        private double minc;
        private double maxc;

        public double getDayc() {
            return dayc;
        }

        public void setDayc(double dayc) {
            this.dayc = dayc;
        }

        public double getMinc() {
            return minc;
        }

        public void setMinc(double minc) {
            this.minc = minc;
        }

        public double getMaxc() {
            return maxc;
        }

        public void setMaxc(double maxc) {
            this.maxc = maxc;
        }
    }
}
