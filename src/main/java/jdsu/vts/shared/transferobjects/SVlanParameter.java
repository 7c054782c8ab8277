/*
 * Describes one VLAN tag for XML attributes and JSON fields: an id, a priority, a DEI flag and an
 * EtherType/TPID. The TPID is held twice, as the serialized string and as a cached ETPID enum. The
 * string getter refreshes itself from the enum when one is set, and the enum getter parses the
 * string on demand.
 */
package jdsu.vts.shared.transferobjects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonValue;
import com.wordnik.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("vlan")
@JsonIgnoreProperties(ignoreUnknown=true)
public class SVlanParameter {
	public enum ETPID 
	{
		E88A8("88a8"), E8100("8100"), E9100("9100");

		private String value;

		private ETPID(String value) 
		{
			this.value = value;
		}

		@JsonValue
		public String getValue() 
		{
			return value;
		}

		/**
		 * Maps a wire string back to its constant by exact, case-sensitive match, so "88A8" or any
		 * unlisted value yields null rather than an exception.
		 */
		@JsonCreator
		public static ETPID forValue(String value) 
		{
			for (ETPID s : ETPID.values()) 
			{
				if (s.getValue().equals(value))
					return s;
			}
			return null;
		}
	}

	public SVlanParameter()
	{
	}

	public SVlanParameter(int id, int priority)
	{
		this.id = id;
		this.priority = priority;
		this.isDeiEnabled = false;
		tpidString = null;
	}

	public SVlanParameter(int id, int priority, boolean isDeiEnabled, String tpidString)
	{
		this.id = id;
		this.priority = priority;
		this.isDeiEnabled = isDeiEnabled;
		setTPIDString(tpidString);
	}

	@XmlAttribute(name="vlan-id")
	@JsonProperty("vlan-id")
	private int id;
	
	public int getId() 
	{
		return id;
	}
	
	public void setId(int id) 
	{
		this.id = id;
	}
	
	@XmlAttribute(name="vlan-priority")
	@JsonProperty("vlan-priority")
	private int priority;

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority) 
	{
		this.priority = priority;
	}
	
	@ApiModelProperty(dataType="string", allowableValues="88a8, 8100, 9100")
	@XmlAttribute(name="ether-type")
	@JsonProperty("ether-type")
	private String tpidString;
	
	public String getTPIDString()
	{
		// An enum set through setETPID wins over the stored string and overwrites it; for example,
		// setETPID(E9100) makes this return "9100".
		if (eTpid != null)
		{
			tpidString = eTpid.getValue();
		}
		return tpidString;
	}
	
	public void setTPIDString(String tpidString) 
	{
		this.tpidString = tpidString;
		// Drops the cached enum so the next getETPID call parses the new string instead of
		// returning a stale type.
		this.eTpid = null;
	}

	private ETPID eTpid;

	public ETPID getETPID()
	{
		if (eTpid == null)
		{
			// Parses tpidString lazily; if it matches nothing, eTpid stays null and the parse
			// repeats on every call.
			setETPID(ETPID.forValue(tpidString));
		}
		return eTpid;
	}
	
	public void setETPID(ETPID type)
	{
		eTpid = type;
	}

	@XmlAttribute(name="dei-enabled")
	@JsonProperty("dei-enabled")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	private boolean isDeiEnabled;

	public boolean isDeiEnabled() 
	{
		return isDeiEnabled;
	}

	public void setDeiEnabled(boolean value) 
	{
		this.isDeiEnabled = value;
	}
}
