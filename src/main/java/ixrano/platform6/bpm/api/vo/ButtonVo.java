/*
 * A value holder pairing a code with a name.
 */
package ixrano.platform6.bpm.api.vo;

import lombok.Data;

@Data
public class ButtonVo {
	private String code, name;
}
