package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * GIPSVideoCallStatistics
 */
public class GIPSVideoCallStatistics {
	
	/**
	 * All fields are package-private, so code in this package may set them without the setters.
	 */
	int fractionLost;
	long outCumulativeLost;
	long inCumulativeLost;
	long extMax;
	long jitter;
	int RTT;
	int bytesSent;
	int packetsSent;
	int bytesReceived;
	int packetsReceived;

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Null and other types give false; all ten fields must match. hashCode is not overridden,
		// so these objects should not be used as hash keys on the strength of equals.
		if(obj instanceof GIPSVideoCallStatistics){
			GIPSVideoCallStatistics other = (GIPSVideoCallStatistics) obj;
			if(fractionLost == other.fractionLost
				&& outCumulativeLost == other.outCumulativeLost
				&& inCumulativeLost == other.inCumulativeLost
				&& extMax == other.extMax
				&& jitter == other.jitter
				&& RTT == other.RTT
				&& bytesSent == other.bytesSent
				&& packetsSent == other.packetsSent
				&& bytesReceived == other.bytesReceived
				&& packetsReceived == other.packetsReceived)
				return true;
			else
				return false;
		} else
			return false;
	}
	
	/**
	 * getBytesReceived
	 * @return int
	 */
	public int getBytesReceived() {
		return bytesReceived;
	}

	/**
	 * setBytesReceived
	 * @param int
	 */
	public void setBytesReceived(int bytesReceived) {
		this.bytesReceived = bytesReceived;
	}

	/**
	 * getBytesSent
	 * @return int
	 */
	public int getBytesSent() {
		return bytesSent;
	}

	/**
	 * setBytesSent
	 * @param int
	 */
	public void setBytesSent(int bytesSent) {
		this.bytesSent = bytesSent;
	}

	/**
	 * getOutCumulativeLost
	 * @return long
	 */
	public long getOutCumulativeLost() {
		return outCumulativeLost;
	}

	/**
	 * setOutCumulativeLost
	 * @param long
	 */
	public void setOutCumulativeLost(long cumulativeLost) {
		this.outCumulativeLost = cumulativeLost;
	}

	/**
	 * getInCumulativeLost
	 * @return long
	 */
	public long getInCumulativeLost() {
		return inCumulativeLost;
	}

	/**
	 * setInCumulativeLost
	 * @param long
	 */
	public void setInCumulativeLost(long cumulativeLost) {
		this.inCumulativeLost = cumulativeLost;
	}

	/**
	 * getExtMax
	 * @return long
	 */
	public long getExtMax() {
		return extMax;
	}

	/**
	 * setExtMax
	 * @param long
	 */
	public void setExtMax(long extMax) {
		this.extMax = extMax;
	}

	/**
	 * getFractionLost
	 * @return int
	 */
	public int getFractionLost() {
		return fractionLost;
	}

	/**
	 * setFractionLost
	 * @param int
	 */
	public void setFractionLost(int fractionLost) {
		this.fractionLost = fractionLost;
	}

	/**
	 * getJitter
	 * @return long
	 */
	public long getJitter() {
		return jitter;
	}

	/**
	 * setJitter
	 * @param long
	 */
	public void setJitter(long jitter) {
		this.jitter = jitter;
	}

	/**
	 * getPacketsReceived
	 * @return int
	 */
	public int getPacketsReceived() {
		return packetsReceived;
	}

	/**
	 * setPacketsReceived
	 * @param int
	 */
	public void setPacketsReceived(int packetsReceived) {
		this.packetsReceived = packetsReceived;
	}

	/**
	 * getPacketsSent
	 * @return int
	 */
	public int getPacketsSent() {
		return packetsSent;
	}

	/**
	 * setPacketsSent
	 * @param int
	 */
	public void setPacketsSent(int packetsSent) {
		this.packetsSent = packetsSent;
	}

	/**
	 * getRTT
	 * @return int
	 */
	public int getRTT() {
		return RTT;
	}

	/**
	 * setRTT
	 * @param int
	 */
	public void setRTT(int rtt) {
		RTT = rtt;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("Packets Received=").append(packetsReceived).append(' '); //$NON-NLS-1$
		buffer.append("Packets Sent=").append(packetsSent).append(' '); //$NON-NLS-1$
		buffer.append("OutCumLost=").append(outCumulativeLost).append(' '); //$NON-NLS-1$
		buffer.append("InCumLost=").append(inCumulativeLost).append(' '); //$NON-NLS-1$
		// Printed as-is from fractionLost with a percent label; no scaling is done here.
		buffer.append("%Lost=").append(fractionLost).append(' '); //$NON-NLS-1$
		buffer.append("Jitter=").append(jitter).append(' '); //$NON-NLS-1$
		buffer.append("RTT=").append(RTT).append(' '); //$NON-NLS-1$
		buffer.append("Bytes Sent=").append(bytesSent).append(' '); //$NON-NLS-1$
		buffer.append("Bytes Received=").append(bytesReceived).append(' '); //$NON-NLS-1$
		// The last field has no trailing space, so the result never ends in a blank.
		buffer.append("extMax=").append(extMax); //$NON-NLS-1$
		
		return buffer.toString();
	}
}
