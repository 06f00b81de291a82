/*
 * Holds three fixed catalogs, dynasties, authors and collection categories, and turns each into a
 * FilterGroup of FilterTabBeans for the poptabview filter tabs. The static block fills the lists
 * once when the class loads. Each getter then builds a new group and new beans from the current
 * list contents, so callers may change what they get without touching the catalogs. Every bean
 * takes the entry's display text as its name and its id field as its tab id.
 */
package com.zentafen.yssc.utils;

import com.ccj.poptabview.base.BaseFilterTabBean;
import com.ccj.poptabview.bean.FilterGroup;
import com.ccj.poptabview.bean.FilterTabBean;

import java.util.ArrayList;
import java.util.List;

public class FilterGroupUtil {

    /**
     * Public and mutable: entries added or removed here show up in every group built afterwards.
     */
    public final static List<String> dynasties = new ArrayList<>();
    public final static List<Author> authors = new ArrayList<>();
    public final static List<Classify> classifies = new ArrayList<>();

    static {
        // 朝代
        dynasties.clear();
        // A dynasty's name also serves as its tab id, so "唐" is both the label and the value.
        dynasties.add("唐");
        dynasties.add("宋");
        dynasties.add("元");
        dynasties.add("明");
        dynasties.add("清");

        // 作者
        authors.clear();
        // Both constructor arguments are the same name, so for authors the tab id equals the
        // label.
        authors.add(new Author("苏轼", "苏轼"));
        authors.add(new Author("李白", "李白"));
        authors.add(new Author("李煜", "李煜"));
        authors.add(new Author("杜甫", "杜甫"));
        authors.add(new Author("屈原", "屈原"));
        authors.add(new Author("白居易", "白居易"));
        authors.add(new Author("李商隐", "李商隐"));
        authors.add(new Author("王维", "王维"));
        authors.add(new Author("李清照", "李清照"));
        authors.add(new Author("陶渊明", "陶渊明"));
        authors.add(new Author("纳兰性德", "纳兰性德"));

        // 分类
        classifies.clear();
        // Each category pairs an opaque id, used as the tab id, with a display name.
        classifies.add(new Classify("9efa3a9519", "大学国文教程篇目"));
        classifies.add(new Classify("Bg1q555U", "中学必读篇目"));
        classifies.add(new Classify("c16256d5f6", "小学必读篇目"));
    }

    public static FilterGroup getDynastyFilterGroup() {
        FilterGroup filterGroup = new FilterGroup();
        filterGroup.setTab_group_name("朝代");
        // The dynasty group gets type 1 and selection setting 1, while the author and category
        // groups below both use 3 and 2.
        filterGroup.setTab_group_type(1);
        filterGroup.setSingle_or_mutiply(1);
        List<BaseFilterTabBean> filterTabBeans = new ArrayList<>();
        for (String dynasty : dynasties) {
            FilterTabBean tabBean = new FilterTabBean();
            tabBean.setTab_name(dynasty);
            tabBean.setTab_id(dynasty);
            filterTabBeans.add(tabBean);
        }
        filterGroup.setFilter_tab(filterTabBeans);
        return filterGroup;
    }

    public static FilterGroup getAuthorFilterGroup() {
        FilterGroup filterGroup = new FilterGroup();// 每一次调用创建一个新的对象
        filterGroup.setTab_group_name("作者");
        filterGroup.setTab_group_type(3);
        filterGroup.setSingle_or_mutiply(2);
        List<BaseFilterTabBean> filterTabBeans = new ArrayList<>();
        for (Author person : authors) {
            FilterTabBean tabBean = new FilterTabBean();
            tabBean.setTab_name(person.name);
            tabBean.setTab_id(person.authorID);
            filterTabBeans.add(tabBean);
        }
        filterGroup.setFilter_tab(filterTabBeans);
        return filterGroup;
    }

    public static FilterGroup getClassifyFilterGroup() {
        FilterGroup filterGroup = new FilterGroup();
        filterGroup.setTab_group_name("分类");
        filterGroup.setTab_group_type(3);
        filterGroup.setSingle_or_mutiply(2);
        List<BaseFilterTabBean> filterTabBeans = new ArrayList<>();
        for (Classify classify : classifies) {
            FilterTabBean tabBean = new FilterTabBean();
            tabBean.setTab_name(classify.name);
            tabBean.setTab_id(classify.assortId);
            filterTabBeans.add(tabBean);
        }
        filterGroup.setFilter_tab(filterTabBeans);
        return filterGroup;
    }

    /**
     * Plain holder of an author's id and display name, read directly by getAuthorFilterGroup.
     */
    static class Author {
        public String authorID;
        public String name;

        public Author(String authorID, String name) {
            this.authorID = authorID;
            this.name = name;
        }
    }

    /**
     * Plain holder of a category id and display name, read directly by getClassifyFilterGroup.
     */
    static class Classify {
        public String assortId;
        public String name;

        public Classify(String assortId, String name) {
            this.assortId = assortId;
            this.name = name;
        }
    }

}
