/*
 * Records one test run: a key string, the user, upstream and downstream CIR, start time, duration,
 * expiration time and the time of the last test. It is a mutable bean with an empty constructor
 * and an all-field constructor marked @JsonIgnore.
 */
package jdsu.vts.shared.transferobjects;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnore;

public class TestRecord 
{
	private String sha1Key;
	public String getSha1Key() 
	{
		return sha1Key;
	}
	/**
	 * The parameter is named url but is stored unchanged as sha1Key; no hashing happens here.
	 */
	public void setSha1Key(String url) 
	{
		this.sha1Key = url;
	}

	private String userNm;
	public String getUserNm() 
	{
		return userNm;
	}
	public void setUserNm(String username) 
	{
		this.userNm = username;
	}
	
	private double upstreamCir;
	public double getUpstreamCir() 
	{
		return upstreamCir;
	}
	public void setUpstreamCir(double upstreamCir) 
	{
		this.upstreamCir = upstreamCir;
	}
	
	private double downstreamCir;
	public double getDownstreamCir() 
	{
		return downstreamCir;
	}
	public void setDownstreamCir(double downstreamCir) 
	{
		this.downstreamCir = downstreamCir;
	}
	
	private Date testStartTime;
	public java.util.Date getTestStartTime() 
	{
		return testStartTime;
	}
	public void setTestStartTime(java.util.Date testStartTime) 
	{
		this.testStartTime = testStartTime;
	}
	
	private int duration;
	public int getDuration()
	{
		return this.duration;
	}
	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	private Date expirationDateTime;
	public Date getExpirationDateTime()
	{
		return this.expirationDateTime;
	}
	public void setExpirationDateTime(Date expr)
	{
		this.expirationDateTime = expr;
	}

	private Date lastTestDateTime;
	public Date getLastTestDateTime()
	{
		return this.lastTestDateTime;
	}
	public void setLastTestDateTime(Date lastTest)
	{
		this.lastTestDateTime = lastTest;
	}
	
	/**
	 * Assigns all eight fields in declaration order. Callers must keep that argument order,
	 * because two adjacent doubles and several Date parameters can be swapped without a compile
	 * error.
	 */
	@JsonIgnore
	public TestRecord(String sha1Key, String userNm, double upstreamCir, double downstreamCir, java.util.Date testStartTime, int duration, 
			Date expirationDateTime, Date lastTestDateTime)
	{
		this.sha1Key = sha1Key;
		this.userNm = userNm;
		this.upstreamCir = upstreamCir;
		this.downstreamCir = downstreamCir;
		this.testStartTime = testStartTime;
		this.duration = duration;
		this.expirationDateTime = expirationDateTime;
		this.lastTestDateTime = lastTestDateTime;
	}

	public TestRecord () 
	{
	}
}
