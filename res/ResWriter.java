import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.zip.Deflater;

/**
 * Writes the game's five resource files into src/main/resources, in the formats CResManager,
 * CPNG and CFontManager read: gfx.res (placeholder images and the bitmap font), ani.res (the
 * controls of every screen and animation), fsm.res (per-state flags and images), txt.res (the
 * texts in English, French, German and Spanish) and snd.res (tiny placeholder sounds).
 * Run from the repository root with the JDK alone: java res/ResWriter.java
 * The font's glyphs are drawn from the JDK's SansSerif bold 12 (DejaVu Sans Bold on Debian), so
 * another machine's fonts may change gfx.res; everything else comes out the same.
 */
public class ResWriter
{
    static final String OUT = "src/main/resources/";

    // The board: a cell (image 29 sprite 0) and the distance between cells; 6 * 34 fits in 215
    static final int CELL = 30, PITCH = 34;
    // Menu and language tiles (images 15 and 16), the menu circle (17), the title height (14)
    static final int TILE_W = 190, TILE_H = 24, CIRCLE = 28, TITLE_H = 16;
    // The popup panel (image 2): sprite 0 for long texts, sprite 1 for short questions
    static final int PANEL_W = 300, PANEL_H = 200, SMALL_W = 260, SMALL_H = 100;
    // The font of the glyphs and of the soft key words, made in images()
    static Font FONT;

    public static void main( String[] args ) throws IOException
    {
        // Set before images() makes the first font and graphics, so the run needs no display.
        System.setProperty( "java.awt.headless", "true" );
        Files.createDirectories( Paths.get( OUT ) );
        // images() sets FONT, which font() and every paint() need. A wrong text count stops the
        // run inside images(), before any file is written.
        write( "gfx.res", container( images() ) );
        write( "ani.res", animations() );
        write( "fsm.res", fsm() );
        write( "txt.res", container( texts() ) );
        write( "snd.res", container( sounds() ) );
    }

    static void write( String name, byte[] data ) throws IOException
    {
        // Replaces any file already there.
        Files.write( Paths.get( OUT + name ), data );
        System.out.println( OUT + name + ": " + data.length + " bytes" );
    }

    //////////////////////////////////////////////////////////////////////
    // Texts, in ITxt's order: a row per text, English, French, German, Spanish
    //////////////////////////////////////////////////////////////////////
    static final String[][] TEXTS = {
        { "Loading...", "Chargement...", "Laden...", "Cargando..." },
        { "Please wait...", "Veuillez patienter...", "Bitte warten...", "Espera, por favor..." },
        { "Enable sound?", "Activer le son ?", "Ton einschalten?", "\u00bfActivar el sonido?" },
        { "Disable sound?", "D\u00e9sactiver le son ?", "Ton ausschalten?", "\u00bfDesactivar el sonido?" },
        { "Play", "Jouer", "Spielen", "Jugar" },
        { "More games", "Plus de jeux", "Mehr Spiele", "M\u00e1s juegos" },
        { "Sound: on", "Son : activ\u00e9", "Ton: an", "Sonido: s\u00ed" },
        { "Sound: off", "Son : coup\u00e9", "Ton: aus", "Sonido: no" },
        { "Help", "Aide", "Hilfe", "Ayuda" },
        { "Credits", "Cr\u00e9dits", "Credits", "Cr\u00e9ditos" },
        { "Exit", "Quitter", "Beenden", "Salir" },
        { "Easy", "Facile", "Leicht", "F\u00e1cil" },
        { "Medium", "Moyen", "Mittel", "Medio" },
        { "Hard", "Difficile", "Schwer", "Dif\u00edcil" },
        { "Quit the game?", "Quitter le jeu ?", "Spiel beenden?", "\u00bfSalir del juego?" },
        // the fifth entry is QM_MENU_DE_SMALL
        { "Main menu", "Menu principal", "Zum Hauptmen\u00fc", "Men\u00fa principal", "Hauptmen\u00fc" },
        { "Return to the main menu?", "Revenir au menu principal ?", "Zur\u00fcck zum Hauptmen\u00fc?",
            "\u00bfVolver al men\u00fa principal?" },
        { "Game paused", "Jeu en pause", "Spiel pausiert", "Juego en pausa" },
        { "Resume", "Reprendre", "Weiter", "Continuar" },
        { "Restart level", "Recommencer", "Neu starten", "Reiniciar" },
        // the fifth entry is HELP_DE_SMALL
        { "Jump from circle to circle. Press an arrow key, or drag in a direction, to jump to the nearest "
            + "circle that way. The circle you leave disappears. You cannot jump straight back the way you "
            + "came. Clear every circle to win the level. If no jump is left, try the level again.",
          "Sautez de cercle en cercle. Appuyez sur une fl\u00e8che, ou faites glisser le doigt, pour sauter "
            + "vers le cercle le plus proche dans cette direction. Le cercle que vous quittez dispara\u00eet. "
            + "Vous ne pouvez pas revenir directement en arri\u00e8re. Videz tous les cercles pour gagner le "
            + "niveau. S'il ne reste aucun saut, recommencez le niveau.",
          "Springe von Kreis zu Kreis. Dr\u00fccke eine Pfeiltaste oder wische in eine Richtung, um zum "
            + "n\u00e4chsten Kreis in dieser Richtung zu springen. Der Kreis, den du verl\u00e4sst, "
            + "verschwindet. Du kannst nicht direkt zur\u00fcckspringen. R\u00e4ume alle Kreise ab, um das "
            + "Level zu gewinnen. Ist kein Sprung mehr m\u00f6glich, versuche es noch einmal.",
          "Salta de c\u00edrculo en c\u00edrculo. Pulsa una flecha, o arrastra en una direcci\u00f3n, para "
            + "saltar al c\u00edrculo m\u00e1s cercano en ese sentido. El c\u00edrculo que dejas desaparece. "
            + "No puedes volver atr\u00e1s por donde viniste. Elimina todos los c\u00edrculos para ganar el "
            + "nivel. Si no queda ning\u00fan salto, int\u00e9ntalo de nuevo.",
          "Springe mit den Pfeiltasten von Kreis zu Kreis. Verlassene Kreise verschwinden. Kein direkter "
            + "R\u00fccksprung. R\u00e4ume alle Kreise ab!" },
        { "Thank you for playing!\nA small puzzle of circles and jumps, made with care.\nWe hope you had fun. "
            + "See you on the next level!",
          "Merci d'avoir jou\u00e9 !\nUn petit casse-t\u00eate de cercles et de sauts, fait avec soin.\nNous "
            + "esp\u00e9rons que vous vous \u00eates bien amus\u00e9. \u00c0 bient\u00f4t !",
          "Danke f\u00fcrs Spielen!\nEin kleines R\u00e4tsel aus Kreisen und Spr\u00fcngen, mit Sorgfalt "
            + "gemacht.\nWir hoffen, es hat dir Spa\u00df gemacht. Bis bald!",
          "\u00a1Gracias por jugar!\nUn peque\u00f1o rompecabezas de c\u00edrculos y saltos, hecho con "
            + "cari\u00f1o.\nEsperamos que te hayas divertido. \u00a1Hasta pronto!" },
        { "Please turn the screen back to its usual position to go on playing.",
          "Remettez l'\u00e9cran dans sa position habituelle pour continuer.",
          "Bitte bringe den Bildschirm zur\u00fcck in seine normale Lage, um weiterzuspielen.",
          "Vuelve a poner la pantalla en su posici\u00f3n normal para seguir jugando." },
        { "English", "Fran\u00e7ais", "Deutsch", "Espa\u00f1ol" },
        { "Continue the saved level? Left: continue, right: start over.",
          "Reprendre le niveau sauvegard\u00e9 ? Gauche : continuer, droite : recommencer.",
          "Gespeichertes Level fortsetzen? Links: weiter, rechts: neu beginnen.",
          "\u00bfContinuar el nivel guardado? Izquierda: continuar, derecha: empezar de nuevo." },
        { "No jump left! Try this level again.", "Plus aucun saut possible ! R\u00e9essayez ce niveau.",
          "Kein Sprung mehr m\u00f6glich! Versuche dieses Level noch einmal.",
          "\u00a1No quedan saltos! Vuelve a intentar este nivel." },
        { "Level cleared! On to the next one.", "Niveau termin\u00e9 ! Passons au suivant.",
          "Level geschafft! Weiter zum n\u00e4chsten.", "\u00a1Nivel superado! Vamos al siguiente." },
        { "Well done! You finished every easy level.", "Bravo ! Vous avez termin\u00e9 tous les niveaux faciles.",
          "Super! Du hast alle leichten Level geschafft.", "\u00a1Bien hecho! Has terminado todos los niveles f\u00e1ciles." },
        { "Great! You finished every medium level.", "Excellent ! Vous avez termin\u00e9 tous les niveaux moyens.",
          "Klasse! Du hast alle mittleren Level geschafft.", "\u00a1Genial! Has terminado todos los niveles medios." },
        { "Amazing! You finished every hard level.",
          "Incroyable ! Vous avez termin\u00e9 tous les niveaux difficiles.",
          "Fantastisch! Du hast alle schweren Level geschafft.",
          "\u00a1Incre\u00edble! Has terminado todos los niveles dif\u00edciles." },
        { "Open this link? The game will close.", "Ouvrir ce lien ? Le jeu va se fermer.",
          "Diesen Link \u00f6ffnen? Das Spiel wird beendet.", "\u00bfAbrir este enlace? El juego se cerrar\u00e1." },
        { "This phone cannot open the link.", "Ce t\u00e9l\u00e9phone ne peut pas ouvrir le lien.",
          "Dieses Telefon kann den Link nicht \u00f6ffnen.", "Este tel\u00e9fono no puede abrir el enlace." },
        { "This difficulty is in the full version. Buy it?",
          "Cette difficult\u00e9 est dans la version compl\u00e8te. L'acheter ?",
          "Dieser Schwierigkeitsgrad ist in der Vollversion. Jetzt kaufen?",
          "Esta dificultad est\u00e1 en la versi\u00f3n completa. \u00bfComprarla?" },
    };

    // All texts in order; French spaces before ? ! : become no-break spaces so lines never start with them
    static List<String> allTexts()
    {
        List<String> all = new ArrayList<>();
        // The replacement runs for every language. font() reads the texts through this method, so
        // the no-break space (160) gets a glyph too.
        for ( String[] row : TEXTS )
            for ( String t : row )
                all.add( t.replace( " ?", "\u00a0?" ).replace( " !", "\u00a0!" ).replace( " :", "\u00a0:" ) );
        // 33 rows of four plus the two fifth entries make 134. Texts are numbered in row order, so
        // each five-entry row shifts every later text by one: "Game paused" in English is text 69,
        // not 68.
        if ( all.size() != 134 )
            throw new IllegalStateException( "ITxt has 134 texts, not " + all.size() );
        return all;
    }

    static List<byte[]> texts()
    {
        List<byte[]> list = new ArrayList<>();
        for ( String t : allTexts() )
            list.add( t.getBytes( StandardCharsets.ISO_8859_1 ) );
        return list;
    }

    //////////////////////////////////////////////////////////////////////
    // Images
    //////////////////////////////////////////////////////////////////////

    /**
     * An indexed image: index 0 is transparent, indexes 1.. take their colours from each palette.
     * Sprites are kept packed as CPNG reads them.
     */
    static class Img
    {
        int w, h;
        byte[] pix;
        int[][] pals;
        List<byte[]> sprites = new ArrayList<>();
        byte[] font;

        Img( int w, int h, int... colors )
        {
            this.w = w;
            this.h = h;
            pix = new byte[ w * h ];
            pals = new int[][] { colors };
        }

        // draws with d in white on black and gives the lit pixels index c
        Img paint( int c, Consumer<Graphics2D> d )
        {
            BufferedImage mask = new BufferedImage( w, h, BufferedImage.TYPE_BYTE_GRAY );
            Graphics2D g = mask.createGraphics();
            g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
            g.setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF );
            g.setColor( Color.WHITE );
            // The font is set even for shapes, so FONT must exist before the first paint().
            g.setFont( FONT );
            d.accept( g );
            // Only lit pixels are written, so each call paints over earlier indexes and leaves the
            // rest. The mask is new each call, so only this call's drawing counts.
            for ( int i = 0; i < pix.length; i++ )
                if ( mask.getRaster().getSample( i % w, i / w, 0 ) > 127 )
                    pix[ i ] = ( byte ) c;
            return this;
        }

        Img fill( Shape s, int c )
        {
            return paint( c, g -> g.fill( s ) );
        }

        Img square( int x, int y, int d, int c )
        {
            return fill( new Rectangle( x, y, d, d ), c );
        }

        // a w x h sprite showing the region (x, y, tw, th) of the image at (rx, ry) inside it
        Img sprite( int w, int h, int x, int y, int tw, int th, int rx, int ry )
        {
            // 32 bits; sprite width and height must stay below 4096.
            byte[] head = pack( 8, 1, 12, w, 12, h );
            // The end corner is inclusive: a 20-wide region at x 20 spans 20 to 39. Six 10-bit
            // fields and the last 4 bits fill exactly 64 bits, so coordinates stay below 1024.
            byte[] tile = pack( 10, x, 10, y, 10, x + tw - 1, 10, y + th - 1, 10, rx, 10, ry, 4, 0 );
            sprites.add( concat( head, tile ) );
            return this;
        }

        // sprite 0 showing the whole image
        Img whole()
        {
            // This is sprite 0 only when no sprite was added before it.
            return sprite( w, h, 0, 0, w, h, 0, 0 );
        }

        // the sprites the code names that need no look of their own repeat the last one
        Img upTo( int n )
        {
            // Needs at least one sprite already added. The repeats share the last sprite's byte
            // array.
            while ( sprites.size() < n )
                sprites.add( sprites.get( sprites.size() - 1 ) );
            return this;
        }
    }

    static Img solid( int w, int h, int color )
    {
        return new Img( w, h, color ).fill( new Rectangle( w, h ), 1 );
    }

    /**
     * The player: a 16x16 square shown by sprites whose size and offset put it in the middle of a
     * cell once CAnimation has placed the sprite (left at cell + diffX, top at cell - diffY).
     */
    static Img player( int color, int w, int h, int rx, int ry, int sprites )
    {
        return solid( 16, 16, color ).sprite( w, h, 0, 0, 16, 16, rx, ry ).upTo( sprites );
    }

    static List<byte[]> images()
    {
        FONT = new Font( "SansSerif", Font.BOLD, 12 );
        // Every slot 0..49 must be filled before the loop below encodes them, and fsm() lists
        // images 0..49 by number.
        Img[] g = new Img[ 50 ];
        g[ 0 ] = font();
        // ARROWS: sprite 0 points left, sprite 1 right; palette 1 is the second colour
        g[ 1 ] = new Img( 40, 20, 0x2E6FD8 )
                .square( 4, 4, 12, 1 ).square( 24, 4, 12, 1 )
                .sprite( 20, 20, 0, 0, 20, 20, 0, 0 ).sprite( 20, 20, 20, 0, 20, 20, 0, 0 );
        // Painting stores only indexes, so the palettes can be swapped afterwards.
        g[ 1 ].pals = new int[][] { { 0x2E6FD8 }, { 0xF0A030 } };
        // Sprite 0 is the whole 300x200 panel, sprite 1 its top-left 260x100 corner.
        g[ 2 ] = solid( PANEL_W, PANEL_H, 0x2B4C7E ).whole().sprite( SMALL_W, SMALL_H, 0, 0, SMALL_W, SMALL_H, 0, 0 );
        g[ 3 ] = solid( 80, 14, 0x7FA0C0 );
        // Sprite i is the 20x14 region starting at x = 20 * i.
        for ( int i = 0; i < 4; i++ )
            g[ 3 ].sprite( 20, 14, 20 * i, 0, 20, 14, 0, 0 );
        // soft keys 4..9: SELECT, EXIT, BACK, RETRY, BUY, BACK_MAIN_MENU
        for ( int i = 0; i < 6; i++ )
            g[ 4 + i ] = solid( 60, 19, 0x335577 + 0x181008 * i );
        g[ 10 ] = solid( 120, 40, 0x3366CC );                           // LOGO: the loading screen
        g[ 11 ] = new Img( 200, 50, 0x4A90D9 ).whole();                 // CERCURI_SPLASH: five circles
        for ( int i = 0; i < 5; i++ )
            g[ 11 ].square( 5 + 40 * i, 10, 30, 1 );
        g[ 12 ] = solid( 80, 20, 0x996633 );                            // corner logo, ad picture
        g[ 13 ] = solid( 90, 100, 0x66AA66 );                           // PERSONAJ: menu and splash picture
        g[ 14 ] = solid( 200, TITLE_H, 0x2B4C7E );                      // ESCAPE_TITLE
        g[ 15 ] = solid( TILE_W, TILE_H, 0xC8D8F0 );                    // MAIN_MENU_TILE
        g[ 16 ] = solid( TILE_W, TILE_H, 0xFFD860 );                    // MAIN_MENU_TILE_SELECTED
        g[ 17 ] = new Img( CIRCLE, CIRCLE, 0x4A90D9 ).square( 0, 0, CIRCLE, 1 ).whole();
        g[ 18 ] = solid( 320, 4, 0xEEEEEE );                            // a faint band behind the menus
        // menu icons: play, sound, help, info, more games; 26 main menu, 27 retry, 28 demo lock
        int[] icons = { 19, 0x30B030, 20, 0xB030B0, 21, 0x30B0B0, 22, 0xB0B030, 23, 0xE07020,
            26, 0x7070E0, 27, 0xE03070, 28, 0x707070, 44, 0x60D060, 45, 0xE0C040, 46, 0xE04040 };
        for ( int i = 0; i < icons.length; i += 2 )
            g[ icons[ i ] ] = solid( 16, 16, icons[ i + 1 ] );
        g[ 24 ] = solid( CELL, CELL, 0x99BBDD );
        g[ 25 ] = solid( CELL, CELL, 0xDDBB99 );
        // CERCURI_GAME: sprite 0 a cell, 1 the player's cell, 2 and 3 a cell shrinking away
        g[ 29 ] = new Img( 100, CELL, 0x3A7BD5, 0xF08030 ).square( 0, 0, CELL, 1 ).square( CELL, 0, CELL, 2 )
                .square( 60, 5, 20, 1 ).square( 85, 10, 10, 1 )
                .sprite( CELL, CELL, 0, 0, CELL, CELL, 0, 0 ).sprite( CELL, CELL, CELL, 0, CELL, CELL, 0, 0 )
                .sprite( CELL, CELL, 60, 5, 20, 20, 5, 5 ).sprite( CELL, CELL, 85, 10, 10, 10, 10, 10 ).upTo( 9 );
        // CAnimation puts a player sprite at (cell + diffX, cell - diffY), diffY = CELL / 2 or, moving
        // up and standing, CELL * 2 / 3; diffX = 0 moving right, else 7 for these 16-wide sprites
        int m = ( CELL - 16 ) / 2, down = m + CELL / 2, up = m + CELL * 2 / 3;
        g[ 30 ] = player( 0xD04030, 16, 16, 0, 0, 4 );
        g[ 31 ] = player( 0xE04830, 16 + m, 16 + down, m, down, 5 );   // moving right
        g[ 32 ] = player( 0xE05838, 16, 16 + down, 0, down, 5 );        // moving left
        g[ 33 ] = player( 0xE06840, 16, 16 + down, 0, down, 4 );        // moving down
        g[ 34 ] = player( 0xE07848, 16, 16 + up, 0, up, 4 );            // moving up
        // Animations 37..40 pick these through idle.
        for ( int i = 35; i <= 38; i++ )                                // standing: down, up, left, right
            g[ i ] = player( 0xC83828 + 0x000808 * ( i - 35 ), 16, 16 + up, 0, up, 3 );
        // losing: the square sinks into the cell
        g[ 39 ] = player( 0x8040A0, 16, 16 + down, 0, down, 1 ).sprite( 16, 16 + down, 0, 6, 16, 10, 0, down + 6 )
                .sprite( 16, 16 + down, 0, 12, 16, 4, 0, down + 12 ).upTo( 4 );
        g[ 40 ] = player( 0xF0C000, 16, 16 + down, 0, down, 2 );        // winning
        g[ 41 ] = player( 0xA0A0A0, 16, 16 + down, 0, down, 4 );        // a refused move
        // BIRDS_WIN: above the winner's head
        g[ 42 ] = new Img( 16, 6, 0x303030 )
                .square( 0, 0, 5, 1 ).square( 10, 0, 5, 1 )
                .sprite( 16, 16 + down, 0, 0, 16, 6, 0, 0 ).upTo( 12 );
        g[ 43 ] = solid( 16, 16, 0x5080C0 ).whole().upTo( 3 );           // RAIN_LOSE
        int[] medals = { 0xB08D57, 0xC0C0C0, 0xFFD700 };
        for ( int i = 0; i < 3; i++ )
            g[ 47 + i ] = new Img( 40, 40, medals[ i ] ).square( 0, 0, 40, 1 );
        List<byte[]> list = new ArrayList<>();
        for ( Img img : g )
            list.add( encode( img ) );
        return list;
    }

    /**
     * The font image (IGfx 0): palette 0 dark glyphs, palette 1 light. Its aMAF chunk holds the
     * character count, the line height, then per character a 3-byte header (flag 1, 7-bit width,
     * 5-bit space before, 5-bit space after, 6-bit tile count), the code as 2 bytes and 5 bytes
     * per tile (srcX 2 bytes, srcY, w, h).
     */
    static Img font()
    {
        TreeSet<Character> chars = new TreeSet<>();
        // Every printable ASCII character gets a glyph, used or not. The TreeSet drops duplicates
        // and keeps glyphs in code order.
        for ( char c = 32; c < 127; c++ )
            chars.add( c );
        // Only characters above 126 are added from the texts, so the newline in the credits never
        // becomes a glyph.
        for ( String t : allTexts() )
            for ( char c : t.toCharArray() )
                if ( c > 126 )
                    chars.add( c );
        // The character count goes out in a single byte. Codes above 255 could not match the
        // one-byte text encoding.
        if ( chars.size() > 127 || chars.last() > 255 )
            throw new IllegalStateException( "the font holds at most 127 Latin-1 characters" );

        // The line height is ascent plus descent, with no leading between rows.
        FontMetrics fm = new BufferedImage( 1, 1, BufferedImage.TYPE_BYTE_GRAY ).createGraphics().getFontMetrics( FONT );
        int lineH = fm.getAscent() + fm.getDescent();
        // glyphs in rows 256 pixels wide, a pixel apart
        int n = 0, x = 0, y = 0;
        int[][] at = new int[ chars.size() ][];
        for ( char c : chars )
        {
            int adv = fm.charWidth( c );
            // A glyph that would cross the 256-pixel edge starts a new row. srcY goes out in 8
            // bits, so every row must start above 256.
            if ( x + adv > 256 )
            {
                x = 0;
                y += lineH;
            }
            at[ n++ ] = new int[] { c, x, y, adv };
            // One blank pixel between glyphs keeps neighbours from touching.
            x += adv + 1;
        }
        Img img = new Img( 256, y + lineH, 0x202020 );
        img.pals = new int[][] { { 0x202020 }, { 0xFFFFFF } };
        img.paint( 1, g -> {
            for ( int[] a : at )
                g.drawString( String.valueOf( ( char ) a[ 0 ] ), a[ 1 ], a[ 2 ] + fm.getAscent() );
        } );

        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write( at.length );
        o.write( lineH );
        for ( int[] a : at )
        {
            // Space and no-break space get only a width: a tile count of 0 and no tile bytes.
            boolean blank = Character.isSpaceChar( a[ 0 ] );
            // 40 bits, 5 bytes: the 3-byte header and the 2-byte code. The advance has 7 bits, so
            // no glyph may be wider than 127.
            o.writeBytes( pack( 1, 1, 7, a[ 3 ], 5, 0, 5, 0, 6, blank ? 0 : 1, 16, a[ 0 ] ) );
            if ( !blank )
                o.writeBytes( pack( 16, a[ 1 ], 8, a[ 2 ], 8, a[ 3 ], 8, lineH ) );
        }
        img.font = o.toByteArray();
        return img;
    }

    /**
     * CPNG's packed PNG: the chunk-info byte, the palette count when there are several palettes,
     * width and height, then aMAS (sprites), PLTE or myPLTE (palettes), tRNS, IDAT and aMAF (font),
     * each as a 4-byte big-endian size and its payload.
     */
    static byte[] encode( Img m )
    {
        boolean multi = m.pals.length > 1;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Each bit announces a chunk written below: 2 the sprites, 4 one palette or 8 several, 16
        // and 32 the tRNS and IDAT chunks written every time, and 64 the font.
        o.write( ( m.sprites.isEmpty() ? 0 : 2 ) | ( multi ? 8 : 4 ) | 16 | 32 | ( m.font == null ? 0 : 64 ) );
        if ( multi )
            o.write( m.pals.length );
        o.writeBytes( pack( 16, m.w, 16, m.h ) );
        if ( !m.sprites.isEmpty() )
        {
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            s.write( m.sprites.size() );
            for ( byte[] sprite : m.sprites )
                s.writeBytes( sprite );
            chunk( o, s.toByteArray() );
        }
        for ( int[] pal : m.pals )
        {
            // Entry 0 stays zero and is the transparent index. Colours start at entry 1, so n
            // colours take 3 * (n + 1) bytes.
            byte[] p = new byte[ 3 * ( pal.length + 1 ) ];
            for ( int i = 0; i < pal.length; i++ )
                System.arraycopy( pack( 24, pal[ i ] ), 0, p, 3 * ( i + 1 ), 3 );
            chunk( o, p );
        }
        // One alpha of 0 covers index 0 only. PNG treats the entries it leaves out as opaque.
        chunk( o, new byte[] { 0 } );
        // 8-bit indexed scanlines, each after filter byte 0, as a zlib stream
        byte[] raw = new byte[ m.h * ( m.w + 1 ) ];
        for ( int y = 0; y < m.h; y++ )
            System.arraycopy( m.pix, y * m.w, raw, y * ( m.w + 1 ) + 1, m.w );
        // Deflater's default output carries the zlib header and checksum that IDAT holds.
        Deflater d = new Deflater( Deflater.BEST_COMPRESSION );
        d.setInput( raw );
        d.finish();
        // Deflate can emit more bytes than it was given when the data does not compress, so the
        // buffer is longer than raw. The returned count trims it.
        byte[] buf = new byte[ raw.length + 64 ];
        chunk( o, Arrays.copyOf( buf, d.deflate( buf ) ) );
        if ( m.font != null )
            chunk( o, m.font );
        return o.toByteArray();
    }

    static void chunk( ByteArrayOutputStream o, byte[] payload )
    {
        o.writeBytes( pack( 32, payload.length ) );
        o.writeBytes( payload );
    }

    //////////////////////////////////////////////////////////////////////
    // Animations (IHardcoded): controls as CResManager.unpack reads them
    //////////////////////////////////////////////////////////////////////

    // a sprite control: image and sprite index (-1 the whole image)
    static int[] spr( int x, int y, int image, int sprite )
    {
        return new int[] { 4, 0, 10, x, 10, y, 10, image, 8, sprite };
    }

    static int[] rect( int x, int y, int w, int h )
    {
        return new int[] { 4, 2, 10, x, 10, y, 9, w, 9, h };
    }

    // a label in font 0 (dark text); align 0 left, 1 centre
    static int[] label( int x, int y, int w, int h, int align )
    {
        return new int[] { 4, 3, 10, x, 10, y, 9, w, 9, h, 5, 0, 3, align };
    }

    /**
     * A frame: its time in ms (0 for none) and its controls in the order the code looks them up;
     * the first is painted first (the largest z) and the last on top (z 0).
     */
    static byte[] frame( int time, int[]... controls )
    {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Low byte first in 2 bytes, so at most 65535 ms. The control count gets a single byte.
        o.write( time );
        o.write( time >> 8 );
        o.write( controls.length );
        for ( int i = 0; i < controls.length; i++ )
        {
            int[] f = Arrays.copyOf( controls[ i ], controls[ i ].length + 2 );
            f[ f.length - 2 ] = 6;
            // z has 6 bits, so a frame holds at most 64 controls. The board's 37 get z 36 down to
            // 0.
            f[ f.length - 1 ] = controls.length - 1 - i;
            o.writeBytes( pack( f ) );
        }
        return o.toByteArray();
    }

    static byte[][] ani( byte[]... frames )
    {
        return frames;
    }

    // a popup: the panel (image 2, sprite s), a white inner rectangle and the text over it, then extras
    static byte[][] popup( int s, int w, int h, int align, int[]... extra )
    {
        int[][] c = new int[ 3 + extra.length ][];
        c[ 0 ] = spr( 0, 0, 2, s );
        c[ 1 ] = rect( 4, 4, w - 8, h - 8 );
        // With extras, the label leaves 80 pixels below it (120 of 200) for them. Otherwise it
        // takes all but 12.
        c[ 2 ] = label( 10, 6, w - 20, extra.length > 0 ? h - 80 : h - 12, align );
        System.arraycopy( extra, 0, c, 3, extra.length );
        return ani( frame( 0, c ) );
    }

    static byte[] animations()
    {
        // Slots 2, 3 and 7, and slots 35 and 36, share one array and are written once per slot.
        // Every slot 0..48 must be filled.
        byte[][][] a = new byte[ 49 ][][];
        int[] screen = rect( 0, 0, 320, 240 );
        a[ 0 ] = ani( frame( 0, screen, spr( 0, 0, 10, -1 ) ) );
        a[ 1 ] = ani( frame( 0, screen, spr( 0, 0, 13, -1 ), spr( 0, 0, 14, -1 ), spr( 0, 0, 18, -1 ) ) );
        // the menus measure these and build their items: the tile starts under the circle's middle
        a[ 2 ] = a[ 3 ] = a[ 7 ] = ani( frame( 0, rect( 0, 0, 100, 100 ), spr( CIRCLE / 2, ( CIRCLE - TILE_H ) / 2, 15, -1 ),
                spr( 0, 0, 17, -1 ), spr( 6, 6, 19, -1 ) ) );
        a[ 4 ] = ani( frame( 0, screen, spr( 0, 0, 13, -1 ), label( 0, 0, 300, 40, 1 ) ) );
        int[][] lang = new int[ 9 ][];
        lang[ 0 ] = rect( 0, 0, TILE_W, 4 * TILE_H + 24 );
        for ( int i = 0; i < 4; i++ )
        {
            lang[ 1 + i ] = spr( 0, i * ( TILE_H + 8 ), 15, -1 );
            lang[ 5 + i ] = label( 0, i * ( TILE_H + 8 ), TILE_W, TILE_H, 1 );
        }
        a[ 5 ] = ani( frame( 0, lang ) );
        a[ 6 ] = ani( frame( 0, screen, spr( 0, 0, 12, -1 ), spr( 0, 0, 11, 0 ), spr( 0, 0, 14, -1 ), spr( 0, 0, 13, -1 ) ) );
        a[ 8 ] = popup( 0, PANEL_W, PANEL_H, 1 );
        a[ 9 ] = popup( 1, SMALL_W, SMALL_H, 1 );
        a[ 10 ] = popup( 0, PANEL_W, PANEL_H, 0 );
        a[ 11 ] = popup( 1, SMALL_W, SMALL_H, 1 );
        a[ 12 ] = ani( frame( 0, screen, spr( 0, 0, 12, -1 ), spr( 0, 0, 1, 0 ), spr( 0, 0, 1, 1 ),
                label( 0, 0, 300, 40, 1 ) ) );
        int[][] board = new int[ 37 ][];
        board[ 0 ] = rect( 0, 0, 6 * PITCH, 6 * PITCH );
        for ( int i = 0; i < 36; i++ )
            board[ 1 + i ] = spr( i % 6 * PITCH + ( PITCH - CELL ) / 2, i / 6 * PITCH + ( PITCH - CELL ) / 2, 29, 0 );
        a[ 13 ] = ani( frame( 0, board ) );
        a[ 14 ] = ani( frame( 0, screen ) );
        // 15..34: the player slides right, left, down, up over 1..5 cells in 4 frames
        int[] dx = { 1, -1, 0, 0 }, dy = { 0, 0, 1, -1 };
        for ( int d = 0; d < 4; d++ )
            for ( int n = 1; n <= 5; n++ )
            {
                byte[][] f = new byte[ 4 ][];
                for ( int k = 0; k < 4; k++ )
                    f[ k ] = frame( 60, spr( dx[ d ] * n * PITCH * k / 3, dy[ d ] * n * PITCH * k / 3, 31 + d, 0 ) );
                // Direction d and distance n give the index, so three cells up is 15 + 15 + 2 =
                // 32.
                a[ 15 + 5 * d + n - 1 ] = f;
            }
        // The last frame has no controls, so nothing is drawn in it.
        a[ 35 ] = a[ 36 ] = ani( frame( 80, spr( 0, 0, 29, 0 ) ), frame( 80, spr( 0, 0, 29, 2 ) ),
                frame( 80, spr( 0, 0, 29, 3 ) ), frame( 80 ) );
        // Animations 37..40 stand down (35), left (37), up (36) and right (38), each bobbing 2
        // pixels every 400 ms.
        int[] idle = { 35, 37, 36, 38 };
        for ( int i = 0; i < 4; i++ )
            a[ 37 + i ] = ani( frame( 400, spr( 0, 0, idle[ i ], 0 ) ), frame( 400, spr( 0, -2, idle[ i ], 0 ) ) );
        a[ 41 ] = ani( frame( 200, spr( 0, 0, 39, 0 ) ), frame( 200, spr( 0, 0, 39, 1 ) ), frame( 400, spr( 0, 0, 39, 2 ) ) );
        // 42..45: a refused move down, up, left, right
        int[][] shake = { { 0, 3 }, { 0, -3 }, { -3, 0 }, { 3, 0 } };
        for ( int i = 0; i < 4; i++ )
        {
            // The refused move alternates rest with a 3-pixel shift in its direction.
            int[] s = spr( shake[ i ][ 0 ], shake[ i ][ 1 ], 41, 0 ), o = spr( 0, 0, 41, 0 );
            a[ 42 + i ] = ani( frame( 80, o ), frame( 80, s ), frame( 80, o ), frame( 80, s ) );
        }
        int[] rest = spr( 0, 0, 40, 0 ), hop = spr( 0, -5, 40, 0 );
        a[ 46 ] = ani( frame( 120, rest ), frame( 120, hop ), frame( 120, rest ), frame( 120, hop ), frame( 120, rest ) );
        a[ 47 ] = ani( frame( 150, spr( 0, 0, 42, 0 ) ), frame( 150, spr( 0, -3, 42, 1 ) ) );
        // The 40-wide medal is centred at x (300 - 40) / 2 = 130, y 140, below the 120-high label.
        a[ 48 ] = popup( 0, PANEL_W, PANEL_H, 1, spr( ( PANEL_W - 40 ) / 2, PANEL_H - 60, 47, -1 ) );

        // The control-type table written below must match what spr, rect and label pack to, high
        // nibble first: type 0 takes 6 bytes (4+10+10+10+8 bits plus the 6-bit z, 48), type 2
        // takes 6 (rect, also 48) and type 3 takes 7 (label, 56). Changing a field width in those
        // methods or in frame() means changing these nibbles too.
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // 8 control types with their byte counts, two 4-bit counts a byte (type 6 is never used)
        o.writeBytes( new byte[] { 8, 0x67, 0x67, 0x68, 0x07 } );
        // no shared controls: every control is written in its frame
        o.writeBytes( new byte[] { 0, 0 } );
        // One byte each for the count of animations (49) and for every frame count.
        o.write( a.length );
        for ( byte[][] frames : a )
        {
            o.write( frames.length );
            for ( byte[] f : frames )
                o.writeBytes( f );
        }
        return o.toByteArray();
    }

    //////////////////////////////////////////////////////////////////////
    // FSM (IState): 17 states; state 0 keeps every image loaded, LOAD_AMA needs the logo
    //////////////////////////////////////////////////////////////////////
    static byte[] fsm()
    {
        final int hasGraphics = 2, keepWindow = 4, keepTimers = 8;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // A 2-byte little-endian state count, then per state a flag byte. With flag 2 it adds a
        // 2-byte image count and 3 bytes per image.
        o.writeBytes( le( 17, 2 ) );
        for ( int s = 0; s < 17; s++ )
        {
            // State 0 lists 52 images and state 2 only image 10; every other state loads none.
            int[] gfx = ( s == 0 ) ? new int[ 52 ] : ( s == 2 ) ? new int[] { 10 } : new int[ 0 ];
            if ( s == 0 )
                for ( int i = 0; i < 52; i++ )
                    // images 0..49, then image 0 and image 1 with palette 1 (the light font, arrows)
                    gfx[ i ] = ( i < 50 ) ? i : ( i - 50 ) | 1 << 8;
            boolean overlay = s >= 9 && s <= 13;          // HELP, CREDITS, FLIP_SCREEN, PAUSE_APP, POPUP
            o.write( ( gfx.length > 0 ? hasGraphics : 0 ) | ( overlay ? keepWindow | keepTimers : 0 ) );
            if ( gfx.length > 0 )
            {
                o.writeBytes( le( gfx.length, 2 ) );
                for ( int id : gfx )
                {
                    // The image number takes 2 bytes and the palette its own byte: 257 (image 1,
                    // palette 1) goes out as 1, 0, 1.
                    o.writeBytes( le( id & 0xFF, 2 ) );
                    o.write( id >> 8 );
                }
            }
        }
        // The whole table is preceded by its own 2-byte length.
        return concat( le( o.size(), 2 ), o.toByteArray() );
    }

    //////////////////////////////////////////////////////////////////////
    // Sounds (ISnd): 0..3 MIDI, 4..6 WAV, 7..9 AMR
    //////////////////////////////////////////////////////////////////////
    static List<byte[]> sounds()
    {
        List<byte[]> list = new ArrayList<>();
        for ( int note : new int[] { 60, 67, 48, 72 } )
        {
            // one note on channel 1, then the end of the track
            byte[] track = { 0, ( byte ) 0x90, ( byte ) note, 100, 0x60, ( byte ) 0x80, ( byte ) note, 0,
                0, ( byte ) 0xFF, 0x2F, 0 };
            // Format 0, one track, 96 ticks per quarter note. The note lasts 0x60 = 96 ticks, one
            // quarter.
            list.add( concat( "MThd".getBytes(), pack( 32, 6, 16, 0, 16, 1, 16, 96 ),
                    "MTrk".getBytes(), pack( 32, track.length ), track ) );
        }
        for ( int i = 0; i < 3; i++ )
        {
            // 8 kHz 8-bit mono PCM, 20 ms of silence
            byte[] pcm = new byte[ 160 ];
            // Unsigned 8-bit PCM is silent at 0x80. 160 samples at 8000 Hz last 20 ms.
            Arrays.fill( pcm, ( byte ) 0x80 );
            // The RIFF size counts the 36 header bytes after it plus the data, 196 here. The fmt
            // fields are PCM, mono, 8000 Hz, 8000 bytes a second, 1-byte blocks and 8 bits.
            list.add( concat( "RIFF".getBytes(), le( 36 + pcm.length, 4 ), "WAVEfmt ".getBytes(), le( 16, 4 ),
                    le( 1, 2 ), le( 1, 2 ), le( 8000, 4 ), le( 8000, 4 ), le( 1, 2 ), le( 8, 2 ),
                    "data".getBytes(), le( pcm.length, 4 ), pcm ) );
        }
        for ( int i = 0; i < 3; i++ )
        {
            // AMR-NB storage format: the magic, then ten NO_DATA frames (silence)
            byte[] frames = new byte[ 10 ];
            Arrays.fill( frames, ( byte ) 0x7C );
            list.add( concat( "#!AMR\n".getBytes(), frames ) );
        }
        return list;
    }

    //////////////////////////////////////////////////////////////////////
    // Bytes
    //////////////////////////////////////////////////////////////////////

    /**
     * The container of CResManager.cacheHeader: a 2-byte count of offsets (elements + 1), the
     * 4-byte little-endian offsets from the end of that table, then the elements.
     */
    static byte[] container( List<byte[]> elements )
    {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // Elements of 10 and 20 bytes give a count of 3 and offsets 0, 10, 30; element k spans
        // offsets k to k + 1. An empty list gives a count of 1 and the single offset 0.
        o.writeBytes( le( elements.size() + 1, 2 ) );
        int offset = 0;
        o.writeBytes( le( 0, 4 ) );
        for ( byte[] e : elements )
            o.writeBytes( le( offset += e.length, 4 ) );
        for ( byte[] e : elements )
            o.writeBytes( e );
        return o.toByteArray();
    }

    // pairs of (bit width, value), packed most significant bit first into whole bytes (64 bits at most)
    static byte[] pack( int... fields )
    {
        long v = 0;
        int bits = 0;
        for ( int i = 0; i < fields.length; i += 2 )
        {
            // Each value is masked to its width before it is shifted in, so a negative value keeps
            // only its low bits: sprite -1 in 8 bits becomes 255. The widths must add up to 64 at
            // most, or the first fields are shifted out of the long.
            v = ( v << fields[ i ] ) | ( fields[ i + 1 ] & ( ( 1L << fields[ i ] ) - 1 ) );
            bits += fields[ i ];
        }
        byte[] b = new byte[ ( bits + 7 ) / 8 ];
        // The last byte is padded with zero bits on the right. For example, 1+7+5+5+6+16 = 40 bits
        // fill 5 bytes exactly, and 8+12+12 = 32 bits fill 4.
        v <<= b.length * 8 - bits;
        for ( int i = b.length - 1; i >= 0; i--, v >>>= 8 )
            b[ i ] = ( byte ) v;
        return b;
    }

    static byte[] le( int value, int size )
    {
        byte[] b = new byte[ size ];
        for ( int i = 0; i < size; i++ )
            b[ i ] = ( byte ) ( value >> 8 * i );
        return b;
    }

    static byte[] concat( byte[]... parts )
    {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for ( byte[] p : parts )
            o.writeBytes( p );
        return o.toByteArray();
    }
}
