/*
 * Plain holder for one call's network statistics: cumulative and fractional loss, jitter,
 * round-trip time, and byte and packet counts in both directions. It offers getters and setters, a
 * field-by-field equals and a single-line toString.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

/**
 * <p> Part of the <em>guts</em> of the PhoneGrid package. Carries information regarding network quality and 
 * traffic. </p>
 */
public class GIPSCallStats {
	/**
	 * The fields are package-private, so code in this package can fill them directly as well as
	 * through the setters.
	 */
	long cumulativeLost;
	long extMax;
	double fractionLost;
	long jitter;
	int rtt;
	int bytesSent,packetsSent, bytesReceived,packetsReceived;

	/**
	 * Equal only when all nine fields match exactly. Because the check uses instanceof, an
	 * instance of a subclass can compare equal to a plain GIPSCallStats.
	 */
	@Override
	public boolean equals(Object arg0) {
		
		if (arg0 instanceof GIPSCallStats) {
			GIPSCallStats cs = (GIPSCallStats) arg0;
			if ( cumulativeLost == cs.cumulativeLost &&
					extMax == cs.extMax &&
					jitter == cs.jitter &&
					rtt == cs.rtt &&
					fractionLost == cs.fractionLost &&
					bytesSent == cs.bytesSent &&
					packetsSent == cs.packetsSent &&
					bytesReceived == cs.bytesReceived &&
					packetsReceived == cs.packetsReceived)
				return true;
			return false;
		} else
			return false;
			
	}

	public long getCumulativeLost() {
		return cumulativeLost;
	}

	public void setCumulativeLost(long cumulativeLost) {
		this.cumulativeLost = cumulativeLost;
	}

	public long getExtMax() {
		return extMax;
	}

	public void setExtMax(long extMax) {
		this.extMax = extMax;
	}

	public double getFractionLost() {
		return fractionLost;
	}

	public void setFractionLost(double fractionLost) {
		this.fractionLost = fractionLost;
	}

	public long getJitter() {
		return jitter;
	}

	public void setJitter(long jitter) {
		this.jitter = jitter;
	}

	public int getRtt() {
		return rtt;
	}

	public void setRtt(int rtt) {
		this.rtt = rtt;
	}

	

	public int getBytesReceived() {
		return bytesReceived;
	}

	public void setBytesReceived(int bytesReceived) {
		this.bytesReceived = bytesReceived;
	}

	public int getBytesSent() {
		return bytesSent;
	}

	public void setBytesSent(int bytesSent) {
		this.bytesSent = bytesSent;
	}

	public int getPacketsReceived() {
		return packetsReceived;
	}

	public void setPacketsReceived(int packetsReceived) {
		this.packetsReceived = packetsReceived;
	}

	public int getPacketsSent() {
		return packetsSent;
	}

	public void setPacketsSent(int packetsSent) {
		this.packetsSent = packetsSent;
	}

	/**
	 * Writes name=value pairs separated by single spaces, with extMax last and no trailing space.
	 * For example: "Packets Received=10 Packets Sent=12 Lost=0 %Lost=0.0 Jitter=3 RTT=40 ...".
	 * %Lost prints fractionLost as stored, without scaling.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Packets Received=").append(packetsReceived).append(' ');
		sb.append("Packets Sent=").append(packetsSent).append(' ');
		sb.append("Lost=").append(cumulativeLost).append(' ');
		sb.append("%Lost=").append(fractionLost).append(' ');
		sb.append("Jitter=").append(jitter).append(' ');
		sb.append("RTT=").append(rtt).append(' ');
		sb.append("Bytes Sent=").append(bytesSent).append(' ');
		sb.append("Bytes Received=").append(bytesReceived).append(' ');
		sb.append("extMax=").append(extMax);
		
		return sb.toString();		  
	}
	
	
}
