/*
 * Groups up to three XiangCeBean in slots x1, x2 and x3. Each slot is settable and null until set,
 * so a partial group leaves its later slots null.
 */
package com.dralaro.values;

/** 相册中的一行(三张) */
public class XiangCe2Bean {
    private XiangCeBean x1;
    private XiangCeBean x2;
    private XiangCeBean x3;

    public XiangCeBean getX1() {
        return x1;
    }

    public void setX1(XiangCeBean x1) {
        this.x1 = x1;
    }

    public XiangCeBean getX2() {
        return x2;
    }

    public void setX2(XiangCeBean x2) {
        this.x2 = x2;
    }

    public XiangCeBean getX3() {
        return x3;
    }

    public void setX3(XiangCeBean x3) {
        this.x3 = x3;
    }
}
