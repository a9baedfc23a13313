/*
 * Holds a workflow configuration as two ordered lists: the workflow types and the web service
 * backends. Both lists are Vectors created in the constructor and reached only through index-based
 * accessors, plus one lookup that finds a backend by id. Equality and the hash code go through
 * both lists element by element in order, so the same entries in a different order give an unequal
 * object. Because the class is serializable, every stored workflow type and backend must also be
 * serializable for a write to succeed.
 */
package com.dalverix.android.sap.materials.mwa;

import com.dalverix.sap.shared.materials.mwa.MWAWebServiceURLBackend;
import com.dalverix.sap.shared.materials.mwa.MWAWorkflow;
import com.dalverix.sap.shared.materials.mwa.MWAWorkflowType;

import java.io.Serializable;
import java.util.Vector;

public class MWAWorkflowImpl implements MWAWorkflow, Serializable
{
	private static final long serialVersionUID = 2434281716524468484L;

	/**
	 * Created in the constructor and never reassigned in this class.
	 */
	private Vector<MWAWorkflowType> srmWorkflowTypes;

	private Vector<MWAWebServiceURLBackend> webServiceURLBackends;

	public MWAWorkflowImpl()
	{
		this.srmWorkflowTypes = new Vector<MWAWorkflowType>();
		this.webServiceURLBackends = new Vector<MWAWebServiceURLBackend>();
	}

	@Override
	public MWAWorkflowType getWorkflowTypeAt(int index)
	{
		return this.srmWorkflowTypes.elementAt(index);
	}

	@Override
	public void removeAllWorkflows()
	{
		this.srmWorkflowTypes.removeAllElements();
	}

	@Override
	public void removeWorkflowTypeAt(int index)
	{
		// Entries after index move down by one, so indices held by callers shift.
		this.srmWorkflowTypes.removeElementAt(index);
	}

	@Override
	public void addWorkflowType(MWAWorkflowType workflow)
	{
		this.srmWorkflowTypes.addElement(workflow);
	}

	@Override
	public int getWorkflowTypeCount()
	{
		return this.srmWorkflowTypes.size();
	}

	@Override
	public MWAWebServiceURLBackend getWebServiceURLBackendAt(int index)
	{
		return this.webServiceURLBackends.elementAt(index);
	}

	@Override
	public void removeAllWebServiceURLBackend()
	{
		this.webServiceURLBackends.removeAllElements();
	}

	@Override
	public void removeWebServiceURLBackendAt(int index)
	{
		this.webServiceURLBackends.removeElementAt(index);
	}

	@Override
	public void addWebServiceURLBackend(MWAWebServiceURLBackend webserviceURLBackend)
	{
		this.webServiceURLBackends.addElement(webserviceURLBackend);
	}

	@Override
	public int getWebServiceURLBackendCount()
	{
		return this.webServiceURLBackends.size();
	}

	/**
	 * A linear scan in insertion order returns the first backend whose id equals backendID; a null
	 * id or no match gives null. If ids are duplicated, only the earliest-added backend can be
	 * reached here.
	 */
	@Override
	public MWAWebServiceURLBackend getSRMWebServiceURLBackendById(String backendID)
	{
		if (backendID != null)
		{
			for (int i = 0; i < this.webServiceURLBackends.size(); i++)
			{
				MWAWebServiceURLBackend backend = this.webServiceURLBackends.elementAt(i);
				// Calling equals on backendID, already checked non-null, means a backend with a
				// null id is simply skipped.
				if (backendID.equals(backend.getId()))
				{
					return backend;
				}
			}
		}
		return null;
	}

	/**
	 * Every workflow type hash, then every backend hash, is folded into one running value with
	 * factor 31, so order matters. Empty lists give 1; a single type with hash h and no backends
	 * gives 31 + h. A lone backend with hash h also gives 31 + h, so the hash does not tell the
	 * two lists apart.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		if (this.srmWorkflowTypes != null)
		{
			for (int i = 0; i < this.srmWorkflowTypes.size(); i++)
			{
				result = prime * result + this.srmWorkflowTypes.elementAt(i).hashCode();
			}
		}
		if (this.webServiceURLBackends != null)
		{
			for (int i = 0; i < this.webServiceURLBackends.size(); i++)
			{
				result = prime * result + this.webServiceURLBackends.elementAt(i).hashCode();
			}
		}
		return result;
	}

	/**
	 * Requires the exact same runtime class, then equal sizes and pairwise equal elements in the
	 * same order: workflow types first, then backends.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean equal = false;
		if (this == obj)
		{
			equal = true;
		}
		else if (obj == null)
		{
			equal = false;
		}
		else if (getClass() != obj.getClass())
		{
			equal = false;
		}
		else
		{
			MWAWorkflowImpl other = (MWAWorkflowImpl) obj;
			if (this.srmWorkflowTypes == null)
			{
				if (other.srmWorkflowTypes != null)
				{
					// equal is still false here, so this and the other early returns of equal all
					// answer false.
					return equal;
				}
			}
			else if (other.srmWorkflowTypes == null)
			{
				return false;
			}
			else if (this.srmWorkflowTypes.size() != other.srmWorkflowTypes.size())
			{
				return false;
			}
			else
			{
				for (int i = 0; i < this.srmWorkflowTypes.size(); i++)
				{
					if (!this.srmWorkflowTypes.elementAt(i).equals(other.srmWorkflowTypes.elementAt(i)))
						return equal;
				}
			}
			if (this.webServiceURLBackends == null)
			{
				if (other.webServiceURLBackends != null)
				{
					return equal;
				}
			}
			else if (other.webServiceURLBackends == null)
			{
				return false;
			}
			else if (this.webServiceURLBackends.size() != other.webServiceURLBackends.size())
			{
				return false;
			}
			else
			{
				for (int i = 0; i < this.webServiceURLBackends.size(); i++)
				{
					if (!this.webServiceURLBackends.elementAt(i).equals(other.webServiceURLBackends.elementAt(i)))
						return equal;
				}
			}

			// Reached only when both pairs of lists matched or were both null.
			equal = true;
		}
		return equal;
	}
}
