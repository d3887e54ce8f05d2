/*
 * Builds a horizontal tab strip: tabs are queued with addTab, then build() lays them out in one
 * row inside a ScrollPane and activates the first one. setActiveTab restyles every tab, records
 * the chosen index and name, and scrolls the selected tab toward the middle. Because scrollPane is
 * created only in build(), build() must run before setActiveTab, and tabs added after build() are
 * not shown. Each tab is either a badge tab or a counter tab, and the counter methods only work on
 * counter tabs.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;

public class TabbedBar extends Table {

    /**
     * List order is both the on-screen order and the index used by setActiveTab and updateCounter.
     */
    ArrayList<Tab> tabsList = new ArrayList<>();
    public int ACTIVE_TAB = 0;
    Skin atlas;
    ScrollPane scrollPane;
    String selectedCategory;
    /**
     * Both styles use the same font and differ only in colour, so switching a tab's style does not
     * change its width.
     */
    private Label.LabelStyle active;
    private Label.LabelStyle disabled;

    public TabbedBar(Skin atlas) {
        this.atlas = atlas;

        active = new Label.LabelStyle();
        active.fontColor = atlas.getColor("dark-color");
        active.font = atlas.getFont("semibold_45");

        disabled = new Label.LabelStyle();
        disabled.fontColor = atlas.getColor("light-color");
        disabled.font = atlas.getFont("semibold_45");

        this.setBackground(atlas.getDrawable("tab"));
    }

    /**
     * Label above a thin indicator bar. The first constructor puts a hidden badge above the label;
     * the second puts a number there instead.
     */
    public class Tab extends Table {

        int pad = 36;
        private String name;
        private Label label;
        private Image badge;
        private Image tabActive;
        private Label counterLabel;


        public Tab (Skin skin, String name) {
            this.setTouchable(Touchable.enabled);
            this.name = name;
            label = new Label(name, active);

            badge = new Image(skin.getDrawable("badge"));
            badge.setVisible(false);
            add(badge).top().padBottom(15);

            row();

            // The label is measured before the indicator cell is sized from its width.
            label.layout();

            add(label).padLeft(pad).padRight(pad).padBottom(15);

            Stack stack = new Stack();

            tabActive = new Image(skin.getDrawable("tab_active"));
            stack.add(tabActive);

            row();

            // Bar width is the label width plus 36 padding on each side, so a 200-wide label gets
            // a 272-wide bar that spans its padded cell.
            add(stack).expand().bottom().width(label.getWidth()+pad*2).height(10);

            tabActive.setVisible(true);
        }

        /**
         * A tab built this way has no badge, so setBadge would fail on it.
         */
        public Tab (Skin skin, String name, int counter) {
            this.setTouchable(Touchable.enabled);
            this.name = name;
            label = new Label(name, active);

            counterLabel = new Label(String.valueOf(counter), active);
            add(counterLabel).center().padBottom(10);

            row();

            label.layout();

            add(label).padLeft(pad).padRight(pad).padBottom(15);

            tabActive = new Image(skin.getDrawable("tab_active"));


            row();

            add(tabActive).expand().bottom().width(label.getWidth()+pad*2).height(10);

            tabActive.setVisible(true);

        }


        public void setActive() {
            tabActive.setVisible(true);
            if(counterLabel != null) {
                counterLabel.setStyle(active);
            }
            label.setStyle(active);
        }

        public void setInactive() {
            tabActive.setVisible(false);
            if(counterLabel != null) {
                counterLabel.setStyle(disabled);
            }
            label.setStyle(disabled);
        }

        /**
         * Only valid on tabs built with a counter; counterLabel is null on the others.
         */
        public void hideCounter() {
            // Hides at once, while showCounter fades back in over 0.3 s.
            counterLabel.addAction(Actions.alpha(0));
        }

        public void showCounter() {
            counterLabel.addAction(Actions.fadeIn(0.3f));
        }

        public void setBadge() {
            badge.setVisible(true);
        }

        /**
         * Returns the tab's display text, not the actor name set through Actor.setName.
         */
        @Override
        public String getName() {
            return name;
        }

        public void setCounter(int count) {
            counterLabel.setText(String.valueOf(count));
        }
    }

    public void addTab(String name) {
        Tab tab = new Tab(atlas, name);
        tabsList.add(tab);
    }
    public void addTab(String name, int counter) {
        Tab tab = new Tab(atlas, name, counter);
        tabsList.add(tab);
    }

    /**
     * The tabs are packed into an inner table so the ScrollPane can scroll the whole row sideways
     * within a fixed 140-high strip.
     */
    public void build() {

        Table table = new Table();
        for (Tab tab: tabsList) {
            table.add(tab).expand().bottom();
        }

        scrollPane = new ScrollPane(table);

        add(scrollPane).height(140).expand().bottom();

        setActiveTab(0);

    }

    public ArrayList<Tab> getTabsList() {
        return tabsList;
    }

    public void setActiveTab(int position) {
        // Public index read by callers; selectedCategory below holds the matching tab name.
        ACTIVE_TAB = position;
        for (int i = 0; i < tabsList.size(); i++) {
            if(i == position) {
                tabsList.get(i).setActive();
                selectedCategory = tabsList.get(i).name;
                // This scroll value puts the tab's centre 540 units from the pane's left edge. For
                // example, a tab at x 800 with width 272 gives 800 - (540 - 136) = 396.
                scrollPane.setScrollX(tabsList.get(i).getX() - (540.0f - tabsList.get(i).getWidth()/2));
            } else {
                tabsList.get(i).setInactive();
            }
        }
    }

    /**
     * Calls showCounter or hideCounter on every tab, so all tabs must have been added with a
     * counter.
     */
    public void setCountersVisible(boolean on) {
        for (Tab tab: tabsList) {
            if(on) {
                tab.showCounter();
            } else {
                tab.hideCounter();
            }
        }
    }

    public void updateCounter(int position, int counter) {
        getTabsList().get(position).setCounter(counter);
    }
}
