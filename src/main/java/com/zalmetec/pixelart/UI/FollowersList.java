/*
 * Lays out UserCard entries three per row in a caller-supplied table, either all at once with
 * build or six at a time with buildPaged and its "more" button. Users are first added with
 * addUser, which wires each follow button to the Callback, or with addAnonymous, which wires
 * nothing. In paged mode the index field tracks the next card to show, and buildPaged must run
 * before loadMore because it stores the table, game and executor that loadMore uses. Profile
 * photos and names are fetched on the given executor as each card is shown.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.listener.DownloadListener;

import java.util.ArrayList;

public class FollowersList extends Table {
    /**
     * Holds the cards in display order; index values passed to the callback refer to positions in
     * this list.
     */
    public ArrayList<UserCard> usersList = new ArrayList<>();

    /**
     * Position in usersList of the next card to show in paged mode; clearList does not reset it.
     */
    int index;
    Button loadMore;
    Skin atlas;
    private Callback callback;
    /**
     * Set by either build method; after that buildPaged returns early, after storing the game and
     * executor.
     */
    private boolean builded = false;
    private Table table;
    private AsyncExecutor executor;
    private PixelArtGame game;

    public interface Callback {
        /**
         * isFollowing carries the follow button's checked state at the moment of the click.
         */
        void follow(String userName, String userId, boolean isFollowing, int index);

        void update();
    }

    public FollowersList(Skin atlas, Callback callback) {
        this.atlas = atlas;
        this.callback = callback;
        loadMore = new Button(atlas.getDrawable("more"), atlas.getDrawable("more_down"));
    }

    public void clearList() {
        usersList.clear();
    }

    /**
     * The index sent to the callback is looked up when the button is clicked, so it reflects the
     * list at that moment.
     */
    public void addUser(final UserCard userCard, final String userName, final String userID, boolean isPublic) {
        userCard.setId(userID);
        usersList.add(userCard);

        userCard.followButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                callback.follow(userName, userID, userCard.followButton.isChecked(), usersList.indexOf(userCard));
            }
        });
    }

    public void addAnonymous(UserCard userCard) {
        usersList.add(userCard);
    }

    public void build(Table table) {
        System.out.println("Building FollowersList (userlist size " + usersList.size() + ")");
        table.clear();
        // An empty header cell spanning three columns fixes the grid width at 1080.
        table.add().colspan(3).width(1080);
        table.row();

        int i = 0;
        for (; i < usersList.size(); i++) {
            if (i % 3 == 0) {
                table.row();
            }
            table.add(usersList.get(i)).expand().top().left().pad(25);
        }

        // With fewer than three users, empty 300-wide cells fill the first row so the cards keep
        // their column widths; for example, one user gets two fillers.
        if (i < 3) {
            for (int j = 0; j < 3 - i; j++) {
                table.add().width(300).pad(25);
            }
        }
        builded = true;
    }

    public void buildPaged(final PixelArtGame game, Table table, AsyncExecutor executor) {
        this.game = game;
        this.executor = executor;
        if (builded) return;

        this.table = table;

        System.out.println("Building FollowersList");
        table.clear();
        table.add().colspan(3).width(1080);
        table.row();

        // Shows up to six cards, taking them from index and advancing it, so together with
        // loadMore each card is shown once.
        for (int i = 0; i < Math.min(6, usersList.size()); i++) {
            if (i % 3 == 0) {
                table.row();
            }
            final UserCard userCard = usersList.get(index);
            table.add(userCard).expand().top().left().pad(25);
            index++;
            // The photo request runs on the executor; when the download completes, the card gets
            // the cached name and the new texture.
            executor.submit(new AsyncTask<Object>() {
                @Override
                public Object call() {
                    game.fileHelper.getProfilePhoto(userCard.getId(), new DownloadListener() {
                        @Override
                        public void onDownloadCompleted(Texture texture) {
                            userCard.updateName(game.usernamesCache.findName(userCard.getId()));
                            userCard.updateImage(new SpriteDrawable(new Sprite(texture)));
                        }
                    });
                    return null;
                }
            });
        }

        // As in build, a first row with fewer than three cards is filled with empty cells.
        if (index < 3) {
            for (int j = 0; j < 3 - index; j++) {
                table.add().width(300).pad(25);
            }
        } else if (index == 6) {
            table.row();
            table.add(loadMore).colspan(3).pad(30);
            loadMore.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    loadMore();
                }
            });
        }
        builded = true;
    }

    /**
     * Removes the button, appends up to six more cards from index, and puts the button back only
     * if six were added, so it disappears once the list runs out.
     */
    public void loadMore() {
        table.removeActor(loadMore);
        int i = 0;
        for (; i < 6 && index < usersList.size(); i++) {
            if (i % 3 == 0) {
                table.row();
            }
            final UserCard userCard = usersList.get(index);
            table.add(userCard).expand().top().left().pad(25);
            index++;
            executor.submit(new AsyncTask<Object>() {
                @Override
                public Object call() {
                    game.fileHelper.getProfilePhoto(userCard.getId(), new DownloadListener() {
                        @Override
                        public void onDownloadCompleted(Texture texture) {
                            userCard.updateName(game.usernamesCache.findName(userCard.getId()));
                            userCard.updateImage(new SpriteDrawable(new Sprite(texture)));
                        }
                    });
                    return null;
                }
            });
        }
        if (i == 6) {
            table.row();
            table.add(loadMore).colspan(3).pad(30);
        }
    }
}
