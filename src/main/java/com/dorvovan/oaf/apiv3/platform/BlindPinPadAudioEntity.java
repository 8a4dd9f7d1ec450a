package com.dorvovan.oaf.apiv3.platform;

/**
 * @brief 盲人密码键盘提示音：各按键区域对应的 assets 音频文件名
 **/
public class BlindPinPadAudioEntity {
    /**
     * Each field is an asset file name, not a path. All are null until set, and nothing here
     * checks that the asset exists.
     */
    private String number5AudioName;
    /**
     * Apart from number5, digits have no field of their own. The sounds go by left, central and
     * right area.
     */
    private String leftAreaAudioName;
    private String centralAreaAudioName;
    private String rightAreaAudioName;
    private String cancelAudioName;
    private String clearAudioName;
    private String okAudioName;

    public String getNumber5AudioName() {
        return number5AudioName;
    }

    public void setNumber5AudioName(String number5AudioName) {
        this.number5AudioName = number5AudioName;
    }

    public String getLeftAreaAudioName() {
        return leftAreaAudioName;
    }

    public void setLeftAreaAudioName(String leftAreaAudioName) {
        this.leftAreaAudioName = leftAreaAudioName;
    }

    public String getCentralAreaAudioName() {
        return centralAreaAudioName;
    }

    public void setCentralAreaAudioName(String centralAreaAudioName) {
        this.centralAreaAudioName = centralAreaAudioName;
    }

    public String getRightAreaAudioName() {
        return rightAreaAudioName;
    }

    public void setRightAreaAudioName(String rightAreaAudioName) {
        this.rightAreaAudioName = rightAreaAudioName;
    }

    public String getCancelAudioName() {
        return cancelAudioName;
    }

    public void setCancelAudioName(String cancelAudioName) {
        this.cancelAudioName = cancelAudioName;
    }

    public String getClearAudioName() {
        return clearAudioName;
    }

    public void setClearAudioName(String clearAudioName) {
        this.clearAudioName = clearAudioName;
    }

    public String getOkAudioName() {
        return okAudioName;
    }

    public void setOkAudioName(String okAudioName) {
        this.okAudioName = okAudioName;
    }
}
