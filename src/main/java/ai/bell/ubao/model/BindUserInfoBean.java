/*
 * Adds a list of BindUserInfo results to the shared fields of ResponseCommonBean.
 */
package ai.bell.ubao.model;

import java.util.List;

public class BindUserInfoBean extends ResponseCommonBean {
    private List<BindUserInfo> result;

    public List<BindUserInfo> getResult() {
        return result;
    }

    public void setResult(List<BindUserInfo> result) {
        this.result = result;
    }
}
