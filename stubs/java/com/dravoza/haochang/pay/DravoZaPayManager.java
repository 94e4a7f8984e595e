// Stand-in for the maker's billing SDK: the error a payment fails with.
package com.dravoza.haochang.pay;

public class DravoZaPayManager {
    public static class PayErrorBase {
        private final int errorNo;

        public PayErrorBase(int errorNo, String errorMsg) {
            this.errorNo = errorNo;
        }

        public int getErrorNo() {
            return errorNo;
        }
    }
}
