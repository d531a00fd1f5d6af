/*
 * A single card as a plain value object, mapped to a Card element by XStream.
 */
package com.galleto.arenaassistant.domain;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Card")
public class Card {

	public String id;
	public String name;
	public String mana; 
	public String attack; 
	public String health; 
	public String text; 

	public String classification; 
	public String type; 
	public String rarity; 
	
	public String imageUrl;
    public String imageLocalPath;
    
    public String value;

    /**
     * Objects built with this constructor hold empty strings rather than null in every field.
     */
    public Card() {
		id = "";
		name = "";
		mana = "";
		attack = "";
		health = "";
		text = "";
		classification = "";
		type = "";
		rarity = ""; 
		imageUrl = "";
		imageLocalPath = "";
		value = "";
	}

}
