/*
 * SAX handler that builds a list of CheckList objects from a checklist XML feed. startElement
 * opens a fresh CheckList on CHECKLIST and a fresh CheckListItem on ITEM, characters collects text
 * into nodeData, and endElement stores that trimmed text on the open item or checklist according
 * to isInItem, then clears the buffer. A closed ITEM is added to the current checklist and a
 * closed CHECKLIST to checklists, which the BaseParser overrides report as a parcelable list with
 * CheckList.CREATOR, cached under "checklist".
 */
package com.talredex.Straxis.Checklist.Parser;

import android.os.Parcelable;

import com.talredex.Straxis.Checklist.Model.CheckList;
import com.talredex.Straxis.Checklist.Model.CheckListItem;
import com.talredex.Straxis.Common.Parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * this class contains methods to implement parsing of the checklist
 * feed into a list of checklists.
 */
public class CheckListFeedParser extends BaseParser {

	private List<CheckList> checklists = new ArrayList<CheckList>();

	private CheckList checkListData;

	private CheckListItem checkListItem;

	/**
	 * Cleared after every end tag, so it holds the text since the previous end tag; for "<NAME>
	 * Foo </NAME>" the stored name is "Foo" after trim.
	 */
	private StringBuffer nodeData = new StringBuffer();

	/**
	 * Decides whether DESCRIPTION and ISERVGUID go to the item or the checklist; TITLE and LINK
	 * are kept only inside an ITEM, while NAME always goes to the checklist.
	 */
	private boolean isInItem = false;

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		try {

			if (localName.equalsIgnoreCase("CHECKLIST")) {
				this.checkListData = null;
				this.checkListData = new CheckList();
			} else if (localName.equalsIgnoreCase("ITEM")) {
				isInItem = true;
				this.checkListItem = new CheckListItem();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// Tag names compare ignoring case. Any exception, such as a field tag before the first
		// CHECKLIST while checkListData is still null, is printed and parsing goes on with that
		// value dropped.
		try {

			if (localName.equalsIgnoreCase("NAME")) {
				this.checkListData.setCheckListName(nodeData.toString().trim());
			} else if (localName.equalsIgnoreCase("DESCRIPTION")) {
				if (isInItem) {
					if ( isInItem ) {
						this.checkListItem.setItemDesc(nodeData.toString().trim());
					}
				}
				else {
					this.checkListData.setCheckListDesc(nodeData.toString().trim());
				}
			} else if (localName.equalsIgnoreCase("TITLE")) {
				if (isInItem) {
					this.checkListItem.setItemTitle(nodeData.toString().trim());
				}
			} else if (localName.equalsIgnoreCase("LINK")) {
				if (isInItem) {
					this.checkListItem.setItemLink(nodeData.toString().trim());
				}
			} else if (localName.equalsIgnoreCase("ISERVGUID")) {
				if (isInItem) {
					this.checkListItem.setItemServId(nodeData.toString().trim());
				} else {
					this.checkListData.setCheckListServGuid((nodeData.toString().trim()));
				}
			} else if (localName.equalsIgnoreCase("ITEM")) {
				isInItem = false;
				this.checkListData.getCheckListItems().add(checkListItem);
				this.checkListItem = null;
			} else if (localName.equalsIgnoreCase("CHECKLIST")) {
				this.checklists.add(this.checkListData);
			}

			this.nodeData.setLength(0);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public List<CheckList> getData() {
		return checklists;
	}

	@Override
	public void characters(char[] ch, int start, int length) {

		try {
			this.nodeData.append(ch, start, length);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setModelData(Parcelable model) {
	
	}

	@Override
	public ParcelType getParcelType() {
		return ParcelType.TYPE_PARCELABLE_LIST;
	}

	@Override
	public Parcelable.Creator getModelCreator() {
		return CheckList.CREATOR;
	}

	@Override
	public List<? extends Parcelable> getModelList() {
		return checklists;
	}

	@Override
	public Parcelable getModelData() {
		return null;
	}

	@Override
	public boolean isToCache() {
		return true;
	}

	@Override
	public String getCacheFileName() {
		return "checklist";
	}
}
