/*
 * Adds a single UseAnalysisModel result to the shared fields of ResponseCommonBean.
 */
package ai.bell.ubao.model;

public class UseAnalysisModelBean extends ResponseCommonBean {
    private UseAnalysisModel result;

    public UseAnalysisModel getResult() {
        return result;
    }

    public void setResult(UseAnalysisModel result) {
        this.result = result;
    }
}
