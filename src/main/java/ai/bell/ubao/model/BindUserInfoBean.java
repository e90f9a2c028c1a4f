package ai.bell.ubao.model;

import java.util.List;

/**
 * The shared response fields come from ResponseCommonBean; this class only adds the list.
 */
public class BindUserInfoBean extends ResponseCommonBean {
    private List<ai.bell.ubao.model.BindUserInfo> result;

    public List<ai.bell.ubao.model.BindUserInfo> getResult() {
        return result;
    }

    public void setResult(List<ai.bell.ubao.model.BindUserInfo> result) {
        this.result = result;
    }
}
