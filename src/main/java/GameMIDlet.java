/*
 * Hosts the game canvas: the constructor shows it and starts the game, and exitGame stops the
 * game, clears the display and ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    
    private GameCanvas gameScreen = new GameCanvas(this);

    
    public GameMIDlet() {
        Display.getDisplay(this).setCurrent(gameScreen);
        gameScreen.startGame();
    }
    
    public void pauseApp() {
    }
    
    public void startApp() {
    }
    
    public void exitGame() {
        // The game is stopped before the screen is cleared and the MIDlet is destroyed.
        gameScreen.stopGame();
        Display.getDisplay(this).setCurrent(null);
        destroyApp(true);
    }
    
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
