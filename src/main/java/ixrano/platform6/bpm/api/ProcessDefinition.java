/*
 * A deployed definition. The id is the key plus a version or temp, and activities are the root's
 * child elements by name.
 */
package ixrano.platform6.bpm.api;

import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

import lombok.*;

@Data
@AllArgsConstructor
public class ProcessDefinition {
	private String id, key, name;
	private int version;
	private boolean temp;
	private Properties config;
	private Map<String, Element> activities;
}
