package ai.bell.ubao.model;

import java.util.List;

/**
 * The shared response fields come from ResponseCommonBean.
 */
public class SectionModelBean extends ResponseCommonBean {
    private List<ai.bell.ubao.model.SectionModel> result;

    public List<ai.bell.ubao.model.SectionModel> getResult() {
        return result;
    }

    public void setResult(List<ai.bell.ubao.model.SectionModel> result) {
        this.result = result;
    }
}
