/*
 * Immutable result built through Builder. The setters chain by returning the builder, and build
 * copies the three values into final fields.
 */
package com.brilavan.pay.alipay;

import java.util.Map;

/** What an agreement (cycle) pay got: the Alipay result map, or a code and error message. */
public class CycleQueryResult {
    private final String erroMsg;
    private final int code;
    private final Map<String, String> result;

    /**
     * Values not set on the builder stay null or 0.
     */
    private CycleQueryResult(Builder builder) {
        erroMsg = builder.erroMsg;
        code = builder.code;
        result = builder.result;
    }

    /**
     * The same map reference that was passed to setResult, or null if none was set.
     */
    public Map<String, String> getResult() {
        return result;
    }

    public static class Builder {
        private String erroMsg;
        private int code;
        private Map<String, String> result;

        public Builder setErroMsg(String erroMsg) {
            this.erroMsg = erroMsg;
            return this;
        }

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setResult(Map<String, String> result) {
            this.result = result;
            return this;
        }

        public CycleQueryResult build() {
            return new CycleQueryResult(this);
        }
    }
}
