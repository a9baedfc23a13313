/*
 * Serializable pair of strings with equals and hashCode over both. Filters parsed separately
 * therefore compare and hash alike and can serve as keys in hash-based collections, as long as
 * they are not changed while stored. A null sender or subject is allowed: hashCode counts it as 0,
 * and equals matches it only with another null, never with an empty string.
 */
package com.dalverix.android.sap.materials.mwa;

import android.text.TextUtils;

import com.dalverix.sap.shared.materials.mwa.MWAEmailFilter;

import java.io.Serializable;

/**
 * Sender and subject that pick out the emails of a workflow type; equal when both match.
 */
public class MWAEmailFilterImpl implements MWAEmailFilter, Serializable
{
	private static final long serialVersionUID = -1520347816437905612L;

	private String sender;

	private String subject;

	@Override
	public String getSender()
	{
		return this.sender;
	}

	@Override
	public String getSubject()
	{
		return this.subject;
	}

	@Override
	public void setSender(String sender)
	{
		this.sender = sender;
	}

	@Override
	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.sender == null) ? 0 : this.sender.hashCode());
		// Example: with sender and subject both null, result goes 1, then 31*1+0 = 31, then
		// 31*31+0 = 961.
		result = prime * result + ((this.subject == null) ? 0 : this.subject.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		// An exact class match is required, so a subclass instance never equals a plain filter.
		if (obj == null || getClass() != obj.getClass())
			return false;
		MWAEmailFilterImpl other = (MWAEmailFilterImpl) obj;
		return TextUtils.equals(this.sender, other.sender) && TextUtils.equals(this.subject, other.subject);
	}
}
