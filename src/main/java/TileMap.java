/*
 * Keeps a [column][row] grid of tile indices for the current stage and pre-renders it into a 176
 * by 1024 pixel image. initLevel sizes the grid and sets the stage. loadTileImages then cuts that
 * stage's tiles from a strip. loadMap reads the stage's bytes into the grid, draws each tile into
 * the image and drops the tile array, so tiles must be loaded again before each loadMap. Each
 * frame, render draws the image at scrollY, which scroll and setCamera move.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
    int viewWidth, viewHeight;
    Image tiles[] ;
    Image mapImage = null;
    public byte mapData[][], savedData[][], tempData[][];
    int stage=1;
    int columns = 8 ; // Number of map columns
    int rows = 32 ;    // Number of map rows
    int tileWidth=16 ;  // Width of a tile (pixels)
    int tileHeight=16 ; // Height of a tile (pixels)
    public int cameraX ;
    public int scrollY ;

     public int scrollDistance= 0;

    int frame = 0;

    int pickX = 0;
    int pickY = 0;

    int moveCount = 0;

    int hitCount = 0;
    int selected = 0;

    int row = 0;
    int column = 0;

    public TileMap()
    {
        // render's wraparound assumes this 1024 pixel height, whatever rows and tileHeight are.
        mapImage = Image.createImage(176, 1024);
    }

    public void initLevel(int vw,int vh, int cols, int rws, int w, int h, int stageNumber, int camX, int scrY)
    {
        viewWidth = vw;
        viewHeight = vh;
        cameraX = camX;
        scrollY = scrY;
        tileHeight = h;
        tileWidth = w;
        
        columns=cols;
        rows=rws;
        stage=stageNumber;
        mapData = null;
        // Every cell starts at -1, the same empty marker loadMap writes for -2 in the data.
        mapData = new byte[columns][rows];
        for(int i=0;i<columns;++i)
            for(int j=0;j<rows;++j)
                mapData[i][j]=-1;
    }

    public void resetState()
    {
        frame = 0;

        pickX = 0;
        pickY = 0;

        moveCount = 0;

        hitCount = 0;
        selected = 0;

        row = 0;
        column = 0;

         // Scroll position and grid are kept; only counters and scrollDistance are cleared.
         scrollDistance= 0;
    }

    /**
     * Needs the tiles array to still exist, so call it before loadMap, which sets the array to
     * null.
     */
    public void releaseTiles(int count,int tiWid,int tiHi)
    {
        for (int i=0; i<count; i++)
            tiles [i] = null;
    }

    // Draws the pre-rendered map, wrapping around at the bottom of the 1024 pixel buffer
    public void render(Graphics g)
    {
        try
        {
            // Up to 1024 - viewHeight one copy covers the view; beyond that, a second copy shifted
            // by 1024 fills the bottom. With viewHeight 208 and scrollY 900, copies are drawn at y
            // 124 and -900.
            if (scrollY < 1024 - viewHeight)
            {
                g.drawImage(mapImage, 0, -scrollY, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                g.drawImage(mapImage, 0, -(scrollY - 1024), Graphics.TOP | Graphics.LEFT);
                g.drawImage(mapImage, 0, -scrollY, Graphics.TOP | Graphics.LEFT);
            }
        }
        catch(Exception e)
        {
            System.out.println("1 "+mapData[row][column]);
        }
    }

    // Reads the map of the current stage and renders it into the map image; -2 marks an empty cell
    public void loadMap()
    {
        byte[] cell = new byte[3];
        try {
            InputStream ins= getClass().getResourceAsStream("map.png");
            // Stages share data in pairs: stages 1 and 2 start at byte 0, 3 and 4 at 704, 5 and 6
            // at 1408.
            ins.skip(((stage-1)/2)*704);
            DataInputStream din = new DataInputStream(ins);

            Graphics g = mapImage.getGraphics();
            g.setColor(0);
            
            for(int i = 0;i<columns;++i)
            {
                for(int j=0;j<rows;++j)
                {
                    // One byte per cell, read a full column at a time in loop order.
                    cell[0]=din.readByte();
                    if(cell[0]!=-2)
                    {
                        mapData[i][j] = cell[0];
                        // Each cell is filled with black first, using a fixed 16 pixel cell size
                        // rather than tileWidth and tileHeight.
                        g.fillRect(i * 16, j * 16, 16, 16);
                        // The stored byte is used directly as the tile index, so it must be below
                        // the tile count.
                        g.drawImage(tiles[mapData[i][j]], i * 16, j * 16, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        mapData[i][j] = -1;
                        g.fillRect(i * 16, j * 16, 16, 16);
                    }
                }
            }

            ins.close();
            ins = null;
            // Tiles are no longer needed once drawn into mapImage.
            tiles = null;
        }
        catch (Exception e)
        {
            System.out.println("Error"+e);
        }
    }

    //Loading Tile Images
    public void loadTileImages(int count,int width,int height)
    {
        try
        {
            tiles = new Image[count];

            int i=0, offset = 0;

            Image strip = Image.createImage("/m.png");

             // Stages 1 and 2 cut from x 0, stages 3 and 4 from x 160, all later stages from x
             // 352.
             switch(stage){
            case 1:
            case 2:offset=0;
                   break;
            case 3:
            case 4:offset = 160;
                   break;
            default:offset = 352;
            }

            for (i=0; i<count; i++)
            {
                // A fill colour of 0 makes each tile start fully transparent, so only the strip
                // pixels drawn in show.
                tiles [i] = DirectUtils.createImage(width,height, 0);
                // Tile i is cut at x = i*width + offset; with 16 pixel tiles, tile 2 of stage 3
                // starts at x 192.
                tiles[i].getGraphics().drawImage(strip,-i*width - offset, 0, Graphics.TOP | Graphics.LEFT);
            }
            strip = null;
        }
        catch (Exception e)
        {
            System.out.println("Error"+e);
        }
    }

    //Scroll the map vertically by dy, wrapping around the map height
    public void scroll  (int dy)
    {
        scrollY += dy;
        // Absolute movement is summed, so scrolling +5 then -5 adds 10.
        scrollDistance += dy > 0 ? dy : -dy;
        // With 32 rows of 16 pixels, scrollY -10 becomes 502. A single correction only works while
        // each step is smaller than the map height, and exactly 512 is left as is.
        if (scrollY < 0)
            scrollY += rows*tileHeight;
        if (scrollY >  rows*tileHeight)
            scrollY -= rows*tileHeight;
    }

    //Set the camera to (x,y) position
    public void setCamera(int x, int y)
    {
        cameraX = x;
        scrollY = y;
        // Distance is counted again from this new position.
        scrollDistance=0;
    }
}
