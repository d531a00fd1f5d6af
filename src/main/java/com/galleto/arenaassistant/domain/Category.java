/*
 * Groups a title, a drawable and a link for display. The fields are set only in the constructor
 * and read through getters, with no setters.
 */
package com.galleto.arenaassistant.domain;

import android.graphics.drawable.Drawable;

public class Category {

	private String title;
	private Drawable image;
	private String link;

    	public Category(String title, Drawable image, String link) {
    	    	this.title = title;
    	    	this.image = image;
    	    	this.link = link;
    	}

    	public Drawable getImage() {
    	    return image;
    	}

    	public String getLink() {
    	    return link;
    	}

    	public String getTitle() {
    	    return title;
    	}
}
