/*
 * Supplies one document tab fragment per DocType to a pager, each titled with its DocType name.
 * getItem chooses between two DocumentTabFragment factories based on the role string. Only the
 * eight-argument constructor sets role, teacherId and sectionId, and only roles "1" and "3" pass
 * those two ids on. Topic, subject and the from string go to every tab.
 */
package app.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.account.DocumentTabFragment;
import app.data.model.DocType;
import app.data.model.Subject;
import app.data.model.Topic;

import java.util.ArrayList;

public class DocumentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<DocType> items;

  /**
   * Starts as "" so that after the short constructor, getItem still has a non-null role to
   * compare.
   */
  private String role = "";
    private Topic topic;
    private String from;
  private String sectionId;
    Subject subject;
  private String teacherId;

    /**
     * This constructor leaves role "" and teacherId and sectionId null, so getItem always takes
     * the newInstance branch.
     */
    public DocumentPagerAdapter(FragmentManager fm, ArrayList<DocType> items, Topic topic, Subject subject, String from) {
        super(fm);
        this.items = items;
        this.topic = topic;
        this.subject = subject;
        this.from = from;
    }

  /**
   * role must not be null, because getItem calls equalsIgnoreCase on it.
   */
  public DocumentPagerAdapter(FragmentManager fm, ArrayList<DocType> items, Topic topic, String teacherId, String role, Subject subject, String from, String sectionId) {
    super(fm);
    this.items = items;
    this.topic = topic;
    this.subject = subject;
    this.teacherId = teacherId;
    this.from = from;
    this.role = role;
    this.sectionId = sectionId;
  }

    @Override public int getCount() {
        return items.size();
    }

  /**
   * Keeps PagerAdapter's default answer of POSITION_UNCHANGED, so fragments already created stay
   * in place after notifyDataSetChanged.
   */
  @Override public int getItemPosition(Object object) {
    return super.getItemPosition(object);
  }

    /**
     * The tab title for a position is that DocType's name, so items also sets the tab order.
     */
    @Override public CharSequence getPageTitle(int position) {
        return items.get(position).getName();
    }

    /**
     * Both matching roles build the same fragment with teacherId and sectionId. Any other role
     * gets the variant without them.
     */
    @Override public Fragment getItem(int position) {

      // Roles "1" and "3" get the section-aware fragment.
      if (role.equalsIgnoreCase("1")) {
        return DocumentTabFragment.newInstanceForTeacher(position, items.get(position), topic, teacherId, subject, from, sectionId);
      } else if (role.equalsIgnoreCase("3")) {
        return DocumentTabFragment.newInstanceForTeacher(position, items.get(position), topic, teacherId, subject, from, sectionId);
      } else {
        return DocumentTabFragment.newInstance(position, items.get(position), topic, subject, from);
      }
    }
}
