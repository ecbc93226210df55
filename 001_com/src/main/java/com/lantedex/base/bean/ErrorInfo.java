// Stand-in for com.lantedex.base.bean.ErrorInfo of the UMT ad SDK core, missing from the first commit: an error code and message, with the network's own code and message when known.
package com.lantedex.base.bean;

import com.lantedex.api.bean.AdnErrorInfo;
import com.lantedex.constant.ErrorConstant;

import java.util.List;

public class ErrorInfo {
    public String code;
    public String message;
    public String adnCode;
    public String adnMsg;
    public List<AdnErrorInfo> adnErrors;

    public ErrorInfo(ErrorConstant constant) {
        this(constant.getCodeString(), constant.getMsg());
    }

    public ErrorInfo(ErrorConstant constant, String msg) {
        this(constant.getCodeString(), msg == null ? constant.getMsg() : constant.getMsg() + ": " + msg);
    }

    public ErrorInfo(ErrorConstant constant, List<AdnErrorInfo> errors) {
        this(constant);
        this.adnErrors = errors;
    }

    public ErrorInfo(String code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public ErrorInfo(String code, String msg, String adnCode, String adnMsg) {
        this(code, msg);
        this.adnCode = adnCode;
        this.adnMsg = adnMsg;
    }

    @Override
    public String toString() {
        return "ErrorInfo{" + code + ", " + message + (adnCode == null ? "" : ", adn " + adnCode + " " + adnMsg) + "}";
    }
}
