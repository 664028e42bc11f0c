/*
 * Wraps the festival list. The list starts empty, not null, so FestivalParser can append straight
 * into it.
 */
package com.pelrolio.home.result;

import com.pelrolio.home.model.Festival;

import java.util.ArrayList;

public class FestivalResult extends Result {

	public ArrayList<Festival> festivals = new ArrayList<Festival>();

	@Override
	public String toString() {
		return "FestivalResult [festivals=" + festivals + ", toString()="
				+ super.toString() + "]";
	}

}
