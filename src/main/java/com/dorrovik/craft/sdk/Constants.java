package com.dorrovik.craft.sdk;

/**
 * Game settings. Audit is the audit flag that SDKWrapper.isAudit reports.
 */
public final class Constants {

    // 审核状态
    public static final boolean Audit = false;

    public static boolean isAudit() {
        return Audit;
    }
}
