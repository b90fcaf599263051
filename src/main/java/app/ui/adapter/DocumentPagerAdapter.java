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

  private String role = "";
    private Topic subject;
    private String title;
  private String sessionId;
    Subject listener;
  private String sectionId;

    /**
     * This constructor leaves role "" and sectionId and sessionId null, so getItem always takes
     * the newInstance branch.
     */
    public DocumentPagerAdapter(FragmentManager fm, ArrayList<DocType> items, Topic subject, Subject listener, String title) {
        super(fm);
        this.items = items;
        this.subject = subject;
        this.listener = listener;
        this.title = title;
    }

  /**
   * role must be non-null, or getItem throws on its first call.
   */
  public DocumentPagerAdapter(FragmentManager fm, ArrayList<DocType> items, Topic subject, String sectionId, String role, Subject listener, String title, String sessionId) {
    super(fm);
    this.items = items;
    this.subject = subject;
    this.listener = listener;
    this.sectionId = sectionId;
    this.title = title;
    this.role = role;
    this.sessionId = sessionId;
  }

    @Override public int getCount() {
        return items.size();
    }

  @Override public int getItemPosition(Object object) {
    return super.getItemPosition(object);
  }

    /**
     * The tab title is the DocType name at that index.
     */
    @Override public CharSequence getPageTitle(int position) {
        return items.get(position).getName();
    }

    /**
     * Both matching roles build the same fragment with sectionId and sessionId. Any other role
     * gets the variant without them.
     */
    @Override public Fragment getItem(int position) {

      // Roles "1" and "3" get the section-aware fragment.
      if (role.equalsIgnoreCase("1")) {
        return DocumentTabFragment.newInstanceForTeacher(position, items.get(position), subject, sectionId, listener, title, sessionId);
      } else if (role.equalsIgnoreCase("3")) {
        return DocumentTabFragment.newInstanceForTeacher(position, items.get(position), subject, sectionId, listener, title, sessionId);
      } else {
        return DocumentTabFragment.newInstance(position, items.get(position), subject, listener, title);
      }
    }
}
