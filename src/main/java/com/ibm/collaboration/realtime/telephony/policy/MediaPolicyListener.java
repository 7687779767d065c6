package com.ibm.collaboration.realtime.telephony.policy;

public interface MediaPolicyListener {
}
