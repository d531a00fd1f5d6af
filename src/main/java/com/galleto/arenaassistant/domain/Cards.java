/*
 * Wraps a list of Card objects so XStream can read or write them under a Cards root element.
 */
package com.galleto.arenaassistant.domain;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

@XStreamAlias("Cards")
public class Cards {
	
	/**
	 * Because the collection is implicit, each Card element sits directly under Cards with no
	 * wrapping list element.
	 */
	@XStreamImplicit(itemFieldName="Card")
	public List<Card> cards = new ArrayList<Card>();
	
	public Cards() {
		cards = new ArrayList<Card>();
	}
	
}
