/*
 * Stand-in for the game SDK, which no registry serves: a sign-in and billing service, not rebuilt
 * here. Only the members that the app calls.
 */
package cn.gundam.sdk.shell.open;

public class ParamInfo {

    private int gameId;
    private UCOrientation orientation;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }
}
