/*
 * SAX handler that turns a groups feed into a list of Group objects, each holding its own Member
 * list. startElement creates a Group for each GROUP, a fresh member list for each MEMBERS and a
 * Member for each MEMBER. characters buffers element text, and endElement sends the trimmed text
 * to the current member or group, chosen by the isInGroup and isInMember flags. Every callback
 * logs its exceptions instead of rethrowing them, so one bad element does not stop the parse.
 */
package com.talredex.Straxis.Groups.Parser;

import android.util.Log;

import com.talredex.Straxis.Groups.Model.Group;
import com.talredex.Straxis.Groups.Model.Member;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class performs parsing of the feed obtained for groups
 * 
 */
public class GroupFeedParser extends DefaultHandler {

  /**
   * Groups are added in document order, and getData returns this same list.
   */
  private ArrayList<Group> groups = new ArrayList<Group>();
  private Group group;
  private Member member;
  private ArrayList<Member> members;
  /**
   * Holds the text received since the last end tag and is cleared at each end element.
   */
  private StringBuffer nodeData = new StringBuffer();
  private boolean isInMember = false;
  private boolean isInGroup = false;

  @Override
  public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
      throws SAXException {
    try {

      // GROUP and MEMBER are matched case-sensitively, while MEMBERS and the child tags ignore
      // case.
      if (localName.equals("GROUP")) {

        isInGroup = true;
        group = new Group();
        group.setGroupID(atts.getValue("groupId"));
        group.setDiscussionID(atts.getValue("discussionId"));
        groups.add(group);

      } else if (localName.equalsIgnoreCase("MEMBERS")) {
        members = new ArrayList<Member>();
        // MEMBERS must appear inside a GROUP; with no current group this call throws, and the
        // exception is only logged.
        group.setMembers(members);

      } else if (localName.equals("MEMBER")) {

        isInMember = true;
        member = new Member();
        member.setId(atts.getValue("id"));
        // Relies on an enclosing MEMBERS element having set members; a MEMBER before any MEMBERS
        // fails here and is logged.
        members.add(member);
      }
    } catch (Exception e) {
      Log.e(getClass().getSimpleName(), " :rasied in startElement().." + e.toString());

    }

  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    try {
      // The trim drops the whitespace between tags, which also lands in the buffer.
      String localData = nodeData.toString().trim();
      if (isInGroup) {

        // IMAGE and ISERVGUID occur at both levels, so this flag decides whether the text goes to
        // the member or to the group.
        if (isInMember) {

          if (localName.equalsIgnoreCase("MEMBERNAME")) {
            member.setName(localData);
          } else if (localName.equalsIgnoreCase("IMAGE")) {
            member.setUrlToImage(localData);
          } else if (localName.equalsIgnoreCase("ISERVGUID")) {
            member.setIservID(localData);
          }
        } else {
          if (localName.equalsIgnoreCase("GROUPNAME")) {
            group.setName(localData);
          } else if (localName.equalsIgnoreCase("DESCRIPTION")) {
            group.setDescription(localData);
          } else if (localName.equalsIgnoreCase("IMAGE")) {
            group.setUrlToImage(localData);
          } else if (localName.equalsIgnoreCase("ISERVGUID")) {
            group.setIservGUID(localData);
          }
        }

      }
      if (localName.equals("MEMBER")) {
        isInMember = false;
      } else if (localName.equals("GROUP")) {
        isInGroup = false;
      }

      // Without this reset, each field would also carry the text of the elements closed before it.
      nodeData.setLength(0);

    } catch (Exception e) {
      Log.e(getClass().getSimpleName(), " :raised in endElement()" + e.toString());
    }

  }

  @Override
  public void characters(char[] ch, int start, int length) {
    try {
      nodeData.append(ch, start, length);
    } catch (Exception e) {
      Log.e(getClass().getSimpleName(), " :raised in characters()..." + e.toString());
    }

  }

  /**
   * Returns the pased Data
   * 
   * @return List of Group
   */
  public ArrayList<Group> getData() {
    return groups;
  }
}
