package com.library.net.bean;

/**
 * platform/getWithdrawalConfig: today's successful withdrawals (shown summed) and the cooldown in
 * seconds between reward ads. equals tells the cached copy from a changed one.
 */
public class WithdrawalConfig {
    public int adTimeInterval;
    public int sucRealWithdrawalNum;
    public int sucWithdrawalNum;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WithdrawalConfig)) return false;
        WithdrawalConfig w = (WithdrawalConfig) o;
        return adTimeInterval == w.adTimeInterval && sucRealWithdrawalNum == w.sucRealWithdrawalNum
                && sucWithdrawalNum == w.sucWithdrawalNum;
    }

    @Override
    public int hashCode() {
        return (adTimeInterval * 31 + sucRealWithdrawalNum) * 31 + sucWithdrawalNum;
    }
}
