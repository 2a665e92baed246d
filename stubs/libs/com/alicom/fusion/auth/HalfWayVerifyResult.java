// Stand-in for Aliyun fusion auth's half-way verify result (com.alicom.fusion.auth, not served
// here). The stand-in's scenes have no half-way step, so none is created.
package com.alicom.fusion.auth;

public class HalfWayVerifyResult {
    HalfWayVerifyResult() {
    }
}
