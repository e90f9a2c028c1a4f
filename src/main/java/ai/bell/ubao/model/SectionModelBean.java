/*
 * Adds a list of SectionModel results to the shared fields of ResponseCommonBean.
 */
package ai.bell.ubao.model;

import java.util.List;

public class SectionModelBean extends ResponseCommonBean {
    private List<SectionModel> result;

    public List<SectionModel> getResult() {
        return result;
    }

    public void setResult(List<SectionModel> result) {
        this.result = result;
    }
}
