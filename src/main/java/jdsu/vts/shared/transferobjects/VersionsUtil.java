package jdsu.vts.shared.transferobjects;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class VersionsUtil {
	public static class CanNotMapObjectException extends Exception {
		private static final long serialVersionUID = -8972562640367609499L;

		public CanNotMapObjectException(String message) {
	        super(message);
	    }
	}
	/**
	 * Quoted before splitting because String.split takes a regex, where a bare "." matches any
	 * character.
	 */
	private static final String VERSION_MATCH = ".";
	/**
	 * parseApiVersions parses the API version string and returns a map from each API version id to its HTTP link
	 * @param versionString JSON presentation of API versions along with a HTTP link within it
	 * @return Map of API version ids to their HTTP links
	 * @throws CanNotMapObjectException
	 */
	public static HashMap<String,String> parseApiVersions(String versionString) throws CanNotMapObjectException
	{
		HashMap<String,String> versionMap = new HashMap<String,String>();
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			JsonNode rootNode = objectMapper.readTree(versionString);
			JsonNode versionNode = rootNode.path("versions");
			// A missing "versions" node yields no elements and so an empty map.
			for(Iterator<JsonNode> elements = versionNode.getElements(); elements.hasNext();)
			{
				JsonNode version = elements.next();
				String id = version.path("id").getTextValue();
				JsonNode links = version.path("links");
				String ref = "";
				// Only the last link's href is kept; with no links the value stays "".
				for(JsonNode link: links)
				{
					ref = link.path("href").getTextValue();
				}

				// A version without a textual "id" is stored under a null key, and a repeated id
				// replaces the earlier entry.
				versionMap.put(id, ref);
			}
		} catch (JsonGenerationException e) {
			e.printStackTrace();
			throw new CanNotMapObjectException("Cannot parse API string");
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new CanNotMapObjectException("Cannot parse API string");
		} catch (IOException e) {
			e.printStackTrace();
			throw new CanNotMapObjectException("Cannot parse API string");
		}
		return versionMap;
	}
	
	/**
	 * swVersionMatch checks if the server version and client version match in their first two components
	 * @param serverVersion Server version  
	 * @param clientVersion Client version
	 * @return true if the server version and client version match
	 */
	public static boolean swVersionMatch(String serverVersion, String clientVersion)
	{
		boolean match = true;
		// Both strings need at least two dot-separated parts. For example, "2.3.1" and "2.3.7"
		// match, "2.4" and "2.3" do not, and "2" throws ArrayIndexOutOfBoundsException.
		String[] sVersion = serverVersion.split(Pattern.quote(VERSION_MATCH));
		String[] cVersion = clientVersion.split(Pattern.quote(VERSION_MATCH));
		
		for(int i=0;i<2;i++) {
			if(!sVersion[i].contentEquals(cVersion[i]))
			{
				match  = false;
				break;
			}
		}
				
		return match;
	}
}
