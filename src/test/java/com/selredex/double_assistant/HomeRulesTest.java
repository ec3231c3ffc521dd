/*
 * Checks home-screen rules that need no running activity: the recommendation window over a private
 * pool reached through reflection, pinyin conversion and letter ordering, and how both app DAOs
 * save, update and delete. Beans and the clearing of the shared databases come from
 * MainActivityTest's static helpers.
 */
package com.selredex.double_assistant;

import com.selredex.double_assistant.assistant.fragment.HomeFragment;
import com.selredex.double_assistant.common.CharacterParser;
import com.selredex.double_assistant.common.PinyinComparator;
import com.selredex.double_assistant.dao.DBAssistantAppDao;
import com.selredex.double_assistant.dao.DBAssistantAppDaoImpl;
import com.selredex.double_assistant.dao.DBLocalAppDaoImpl;
import com.selredex.double_assistant.entity.LocalAppInfoBean;
import com.selredex.download.entity.AppInfoBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selredex.double_assistant.MainActivityTest.bean;
import static com.selredex.double_assistant.MainActivityTest.reset;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    /** getShowAppBean: five at a time; a cursor at the end starts over; one more refills a strip of four. */
    @Test
    public void stripWindow() {
        HomeFragment f = new HomeFragment();
        // The pool is a private field, and the reflected list is filled in place, so the fragment
        // sees these ten ids.
        List<AppInfoBean> pool = ReflectionHelpers.getField(f, "appInfoBeans");
        for (int i = 0; i < 10; i++) {
            AppInfoBean b = new AppInfoBean();
            b.appId = "" + i;
            pool.add(b);
        }
        assertEquals("[0, 1, 2, 3, 4]", show(f, 5));
        assertEquals("[5, 6, 7, 8, 9]", show(f, 5));
        assertEquals("[0, 1, 2, 3, 4]", show(f, 5));
        List<AppInfoBean> shown = ReflectionHelpers.getField(f, "showAppInfoBeans");
        // Dropping id 2 leaves four shown; asking for one more appends id 5, where the cursor
        // stands.
        shown.remove(2);
        assertEquals("[0, 1, 3, 4, 5]", show(f, 1));
        // From cursor 6 only four remain, so the call stops at the end instead of wrapping around
        // to fill five.
        assertEquals("[6, 7, 8, 9]", show(f, 5));
    }

    private static String show(HomeFragment f, int n) {
        // getShowAppBean is private, so it is called by reflection with an int parameter; the
        // shown list's ids are then read in order.
        ReflectionHelpers.callInstanceMethod(f, "getShowAppBean", ClassParameter.from(int.class, n));
        List<String> ids = new ArrayList<>();
        for (AppInfoBean b : ReflectionHelpers.<List<AppInfoBean>>getField(f, "showAppInfoBeans")) ids.add(b.appId);
        return ids.toString();
    }

    /** Pinyin of Chinese characters (ü as v), other characters kept; letters sorted with "#" last. */
    @Test
    public void letterSort() {
        CharacterParser p = CharacterParser.getInstance();
        assertEquals("weixin", p.getSelling("微信"));
        assertEquals("QQliulanqi", p.getSelling("QQ浏览器"));
        assertEquals("lv", p.getSelling("绿"));
        assertEquals("1haodian", p.getSelling("1号店"));
        // A full-width letter is not converted and comes back unchanged; null gives an empty
        // string.
        assertEquals("Ｑ", p.getSelling("Ｑ"));
        assertEquals("", p.getSelling(null));
        List<LocalAppInfoBean> beans = new ArrayList<>();
        for (String l : Arrays.asList("#", "W", "A", "#", "B")) {
            LocalAppInfoBean b = bean("p" + beans.size(), l);
            b.sortLetters = l;
            beans.add(b);
        }
        beans.sort(new PinyinComparator());
        List<String> order = new ArrayList<>();
        for (LocalAppInfoBean b : beans) order.add(b.sortLetters + b.packageName);
        // List.sort is stable, so the two "#" entries keep their input order, p0 then p3, after
        // all the letters.
        assertEquals(Arrays.asList("Ap2", "Bp4", "Wp1", "#p0", "#p3"), order);
    }

    /** Each DAO: saving a package again updates its one row; delete removes it; the two databases are apart. */
    @Test
    public void daoUpsertAndDelete() {
        reset();
        DBAssistantAppDao<LocalAppInfoBean> db = new DBAssistantAppDaoImpl(), local = new DBLocalAppDaoImpl();
        for (DBAssistantAppDao<LocalAppInfoBean> dao : Arrays.asList(db, local)) {
            // Each pass also checks the other DAO, to prove that the two stores do not share rows.
            DBAssistantAppDao<LocalAppInfoBean> other = dao == db ? local : db;
            LocalAppInfoBean first = bean("com.x", "One");
            dao.saveApp(first);
            dao.saveApp(bean("com.y", "Y"));
            LocalAppInfoBean again = bean("com.x", "Two");
            dao.saveApp(again);
            // Saving the same package again reuses the first row's id, so the count stays at two.
            assertEquals(first.id, again.id);
            assertEquals(2, dao.getAllApp().size());
            assertEquals("Two", dao.getAppByPackageName("com.x").name);
            assertNull(other.getAppByPackageName("com.x"));
            dao.deleteAppByPackageName("com.x");
            assertNull(dao.getAppByPackageName("com.x"));
            assertEquals("Y", dao.getAllApp().get(0).name);
            // This leaves the DAO empty after its pass.
            dao.deleteAppByPackageName("com.y");
        }
    }
}
