/*
 * Holds one tab's title, selection flag, measured text width and optional content view;
 * TabActivity keeps these in display order and reads them when painting the tab bar.
 */
package com.talredex.Straxis.UI.TabUI;

public class Tab {
	private String title = "";
	private int index = 0;
	private boolean isSelected = false;
	/**
	 * Set by TabActivity's adapter when the tab's view is built; stays 0 until then.
	 */
	private int width = 0;

	/**
	 * May be null, and TabActivity checks for null before every use.
	 */
	private TabContentView tabContentView;
	
	public Tab(String title, int pos, boolean isSelected){
		this.title = title;
		this.index = pos;
		this.isSelected = isSelected;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setSelected(boolean b){
		isSelected = b;
	}
	
	public boolean isSelected(){
		return isSelected;
	}
	
	public void setTabContainer(TabContentView layout){
		tabContentView = layout;
	}
	
	public TabContentView getTabContainer(){
		return tabContentView;
	}
	
	public int getTabTextWidth(){
		return width;
	}
	
	public void setTabTextWidth(int size){
		width = size;
	}
	
	
}
