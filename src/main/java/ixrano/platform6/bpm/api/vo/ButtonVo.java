package ixrano.platform6.bpm.api.vo;

import lombok.*;

@Data
@AllArgsConstructor
public class ButtonVo {
	private String code, name;
}
