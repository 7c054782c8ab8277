/*
 * Records which frame sizes an RFC 2544 run should use: one text flag for each of eight fixed
 * sizes, keyed "use-frame-size-" plus the size, and one free custom size. Each is mapped straight
 * between its hyphenated JSON or XML key and its field. Unknown JSON keys are ignored, so an extra
 * size in a payload is dropped silently instead of failing the parse.
 */
package jdsu.vts.shared.transferobjects;

import javax.xml.bind.annotation.XmlAttribute;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RFC2544FrameSizeInfoConfig {
	@XmlAttribute(name = "use-frame-size-64") 	@JsonProperty(value = "use-frame-size-64")
	private String useFrameSize64;
	
	@XmlAttribute(name = "use-frame-size-128") @JsonProperty(value = "use-frame-size-128")
	private String useFrameSize128;
	
	@XmlAttribute(name = "use-frame-size-256") @JsonProperty(value = "use-frame-size-256")
	private String useFrameSize256;
	
	@XmlAttribute(name = "use-frame-size-512") @JsonProperty(value = "use-frame-size-512")
	private String useFrameSize512;
	
	@XmlAttribute(name = "use-frame-size-1024") @JsonProperty(value = "use-frame-size-1024")
	private String useFrameSize1024;
	
	@XmlAttribute(name = "use-frame-size-1280")  @JsonProperty(value = "use-frame-size-1280")
	private String useFrameSize1280;
	
	@XmlAttribute(name = "use-frame-size-1518") @JsonProperty(value = "use-frame-size-1518")
	private String useFrameSize1518;
	
	@XmlAttribute(name = "use-frame-size-9000") @JsonProperty(value = "use-frame-size-9000")
	private String useFrameSize9000;
	
	/**
	 * Held apart from the fixed-size flags; nothing in this class ties it to them or checks that
	 * it is a number.
	 */
	@XmlAttribute(name = "custom-frame-size") @JsonProperty(value = "custom-frame-size")
	private String customFrameSize;
	
	/**
	 * The binders call this no-argument constructor to create the object before they fill its
	 * fields.
	 */
	public RFC2544FrameSizeInfoConfig(){		
	}

	public String getUseFrameSize64() {
		return useFrameSize64;
	}

	public void setUseFrameSize64(String useFrameSize64) {
		this.useFrameSize64 = useFrameSize64;
	}

	public String getUseFrameSize128() {
		return useFrameSize128;
	}

	public void setUseFrameSize128(String useFrameSize128) {
		this.useFrameSize128 = useFrameSize128;
	}

	public String getUseFrameSize256() {
		return useFrameSize256;
	}

	public void setUseFrameSize256(String useFrameSize256) {
		this.useFrameSize256 = useFrameSize256;
	}

	public String getUseFrameSize512() {
		return useFrameSize512;
	}

	public void setUseFrameSize512(String useFrameSize512) {
		this.useFrameSize512 = useFrameSize512;
	}

	public String getUseFrameSize1024() {
		return useFrameSize1024;
	}

	public void setUseFrameSize1024(String useFrameSize1024) {
		this.useFrameSize1024 = useFrameSize1024;
	}

	public String getUseFrameSize1280() {
		return useFrameSize1280;
	}

	public void setUseFrameSize1280(String useFrameSize1280) {
		this.useFrameSize1280 = useFrameSize1280;
	}

	public String getUseFrameSize1518() {
		return useFrameSize1518;
	}

	public void setUseFrameSize1518(String useFrameSize1518) {
		this.useFrameSize1518 = useFrameSize1518;
	}

	public String getUseFrameSize9000() {
		return useFrameSize9000;
	}

	public void setUseFrameSize9000(String useFrameSize9000) {
		this.useFrameSize9000 = useFrameSize9000;
	}

	public String getCustomFrameSize() {
		return customFrameSize;
	}

	public void setCustomFrameSize(String customFrameSize) {
		this.customFrameSize = customFrameSize;
	}
}
