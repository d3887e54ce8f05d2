/*
 * Holds UserCard widgets and lays them out in a scene2d Table as a three-column grid. build places
 * every card at once, while buildPaged shows the first six and loadMore adds up to six more per
 * call, each page starting a profile photo download per card on the AsyncExecutor. buildPaged
 * stores the game, table and executor that loadMore needs, so it must run first. Unfollow clicks
 * and finished removal animations are reported through Callback.
 */
package com.zalmetec.pixelart.UI;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.zalmetec.pixelart.PixelArtGame;
import com.zalmetec.pixelart.listener.DownloadListener;

import java.util.ArrayList;

public class FollowingList extends Table {

    private Table table;
    /**
     * Number of cards already placed by the paged layout, which is also the list position of the
     * next card to add.
     */
    int index;
    private boolean builded;
    private PixelArtGame game;
    private AsyncExecutor executor;

    ArrayList<UserCard> usersList = new ArrayList<>();
    boolean init = false;
    Skin atlas;

    private Callback callback;

    Button loadMore;

    public FollowingList(Skin atlas, Callback callback) {
        this.atlas = atlas;
        this.callback = callback;

        // Built once and reused, so each page can remove it and append it again below the new
        // cards.
        loadMore = new Button(atlas.getDrawable("more"), atlas.getDrawable("more_down"));
    }

    public void clearList(){
        usersList.clear();
    }

    public void addUser(final UserCard userCard, final String userName, final String userID){
        userCard.setTransform(true);
        userCard.pack();
        userCard.setOrigin(Align.center);
        usersList.add(userCard);
        // Only this overload sets the centred transform origin used by the shrink animation in
        // removeUserCard.
        userCard.followButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The position is looked up at click time, so it reflects earlier removals; a card
                // no longer in the list gives -1.
                callback.unfollow(userName, userID, usersList.indexOf(userCard));
            }
        });
    }

    public void addUser(UserCard userCard){
        usersList.add(userCard);
    }

    public void build(Table table, boolean stretch){
        System.out.println("Building FollowingList");

        table.clear();

        // Header spacer across all three columns; stretch also gives it a fixed height of 810.
        if(stretch)
            table.add().colspan(3).width(1080).height(810);
        else
            table.add().colspan(3).width(1080);

        table.row();
        table.add();
        table.add();
        table.add();
        table.row();

        int userIndex;
        // A new row starts before cards 0, 3, 6 and so on, so seven cards fill rows of 3, 3 and 1.
        for(userIndex = 0; userIndex < usersList.size(); userIndex++){
            if (userIndex % 3 == 0)
                table.row();

            table.add(usersList.get(userIndex)).expand(true, false).top().left().pad(25);
        }

        // pad a short first row so the grid keeps three columns
        if(userIndex < 3)
            for(int fill = 0; fill < (3-userIndex); fill++)
                table.add().width(300).pad(25);

        init = true;
    }

    public void buildPaged(final PixelArtGame game, Table table, AsyncExecutor executor){

        this.game = game;
        this.table = table;
        this.executor = executor;

        System.out.println("Building FollowersList");

        index = 0;

        table.clear();

        table.add().colspan(3).width(1080);

        table.row();

        // index was just reset to 0, so i and index advance together and the first page holds at
        // most six cards.
        for(int i = 0; i < Math.min(6, usersList.size()); i++){
            if (i % 3 == 0)
                table.row();

            final UserCard userCard = usersList.get(index);

            table.add(userCard).expand().top().left().pad(25);

            index++;

            // The texture arrives through DownloadListener, which then updates the card's name
            // from the cache and its image.
            executor.submit(new AsyncTask<Object>() {
                @Override
                public Object call() {

                    game.fileHelper.getProfilePhoto(userCard.getId(), new DownloadListener() {
                        @Override
                        public void onDownloadCompleted(Texture downloadedTexture) {

                            userCard.updateName(game.usernamesCache.findName(userCard.getId()));
                            userCard.updateImage(new SpriteDrawable(new Sprite(downloadedTexture)));

                        }
                    });

                    return null;
                }
            });
        }


        // Fewer than three cards, including none, get empty 300-wide cells so the grid still spans
        // three columns.
        if(index < 3){

            for(int fill = 0; fill < 3 - index; fill++)
                table.add().width(300).pad(25);

        }
        else if(index == 6) {
            table.row();
            table.add(loadMore).colspan(3).pad(30);

            loadMore.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    loadMore();
                }
            });
        }



        builded = true;
    }

    public void loadMore(){
        // Removed first so the new cards are added before it rather than after it.
        table.removeActor(loadMore);
        int target;
        // With 14 users, the first call gives min(6, 8) = 6 and the next gives min(6, 2) = 2.
        int toLoad = Math.min(6, usersList.size() - index);

        for(target = 0; target < toLoad; target++){
            if(target%3 == 0)
                table.row();

            final UserCard userCard = usersList.get(index);

            table.add(userCard).expand().top().left().pad(25);

            index++;

            executor.submit(new AsyncTask<Object>() {
                @Override
                public Object call() {

                    game.fileHelper.getProfilePhoto(userCard.getId(), new DownloadListener() {
                        @Override
                        public void onDownloadCompleted(Texture downloadedTexture) {

                            userCard.updateName(game.usernamesCache.findName(userCard.getId()));
                            userCard.updateImage(new SpriteDrawable(new Sprite(downloadedTexture)));

                        }
                    });

                    return null;
                }
            });
        }

        // The button comes back only after a full page of six, so a short last page leaves it
        // removed.
        if(target == 6){
            table.row();
            table.add(loadMore).colspan(3).pad(30);
        }
    }

    public void removeUserCard(final int position){
        // An empty list or a negative position skips the animation and calls update at once.
        if(usersList.size() > 0 && position >= 0){

            // The card shrinks to zero over 0.2 seconds, then waits 0.2 seconds before update is
            // called.
            usersList.get(position).addAction(Actions.sequence(Actions.scaleTo(0, 0, .2f), Actions.delay(.2f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    callback.update();
                }
            })));

        }
        else
            callback.update();
    }

    public interface Callback {
        void unfollow(String userName, String userId, int userIndex);
        void update();
    }
}
