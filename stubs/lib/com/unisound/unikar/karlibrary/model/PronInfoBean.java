/*
 * Stand-in for the maker's voice-list reply (com.unisound.unikar.karlibrary.model.PronInfoBean),
 * which is not served: the reply of HttpUtils.getPronList, read by Gson. It travels in an Intent
 * extra, so it and its nested classes are Serializable.
 */
package com.unisound.unikar.karlibrary.model;

import java.io.Serializable;
import java.util.List;

public class PronInfoBean implements Serializable {
    private int errorCode = -1;
    private String message;
    private ResultBean result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Serializable {
        private List<PronListBean> pronList;

        public List<PronListBean> getPronList() {
            return pronList;
        }

        public static class PronListBean implements Serializable {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
