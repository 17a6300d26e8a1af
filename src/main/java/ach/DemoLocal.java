/*
 * Holds user-interface strings as public static fields that other classes read when they build
 * labels, for example Gauge taking s_cancel for its cancel button. Most values are Polish, while a
 * number of them, such as the VM, security and file-error messages and a few editing labels, are
 * German. The fields are not final, so code can assign new text at run time, but a component built
 * earlier keeps the string it read.
 */
package ach;

public class DemoLocal
{
    public static String s_cancel           = "Anuluj";
    public static String s_error            = "Bład";

    public static String s_Save             = "Zapisz";
    public static String s_Download         = "Sciągnij";
    public static String s_print            = "Drukuj";
    public static String s_printView        = "Podgląd wydruku";

    public static String s_smooth           = "wygładź";
    public static String s_fast             = "Szybko";

    public static String s_zoomIn           = "Powiększ";
    public static String s_zoomOut          = "Pomniejsz";

    public static String s_navigation       = "Nawigacja";
    public static String s_origSize         = "Widok 1:1";
    public static String s_fitInWindow      = "Dopasuj do szerokości";
    public static String s_fitHorizWindow   = "Dopasuj do wysokości";
    public static String s_scaleSmooth      = "Antyaliazing";

    public static String s_annotations      = "Adnotacje";
    /**
     * Takes the reference held by s_annotations when the class initializes, so assigning
     * s_annotations later leaves s_Annotations unchanged.
     */
    public static String s_Annotations      = s_annotations;

    public static String s_firstPage        = "Pierwsza strona";
    public static String s_pageFwd          = "Nastepna strona";
    public static String s_pageBack         = "Poprzednia strona";

    public static String s_preview          = "Widok";
    public static String s_invert           = "Odwróc kolory";
    public static String s_rot090           = "Obrót o 90°";
    public static String s_rot180           = "Obrót o 180°";
    public static String s_rot270           = "Obrót o 270°";
    public static String s_mirror           = "Odbij w poziomie";
    public static String s_flip             = "Odbij w pionie";

    public static String s_help             = "Pomoc";
    public static String s_keyMap           = "Lawisze skrótu";
    public static String s_keyHelpTitle     = "Funkcje widoku";
    /**
     * A key table laid out with runs of spaces and CRLF line breaks; its columns line up only when
     * shown in a fixed-width font by a text component that honours the \r\n breaks.
     */
    public static String s_keyHelpInfoText  =
            "Klawisz       Funkcje\r\n\r\n" +
                    "  1            Widok 1:1\r\n" +
                    "  0            Dopasuj do okna\r\n" +
                    "  +            Powiększ\r\n" +
                    "  -            Pomniejsz\r\n" +
                    "  P            Drukuj...\r\n" +
                    "  #            Antyaliasing\r\n" +
                    "  >            Następna strona\r\n" +
                    "  <            Poprzednia strona\r\n";

    /**
     * Holds the same text as s_print, but as a separate field it can be replaced without affecting
     * s_print.
     */
    public static String s_Printing         = "Drukuj";

    public static String s_eventModel       = "Java 1.1 Event Modell";

    /**
     * Non-ASCII letters are written as Unicode escapes here, unlike the other Polish fields, which
     * embed them directly and depend on the source encoding used at compile time.
     */
    public static String s_java11required    = "Prosz\u0119 zainstalowa\u0107 Java 1.1 lub wy\u017csz\u0105.";
    /**
     * Starts with a space, just as s_appletNoRightFor and s_VMnotSupport end with one, so these
     * fragments form a sentence only when concatenated with another string such as a feature name.
     */
    public static String s_notSupportedByVM = " nicht mit dieser Java VM unterstuetzt.";
    public static String s_security         = "Sicherheit";
    public static String s_appletNoRightFor = "Applet hat keine ausreichenden Rechte zum ";
    public static String s_listingFiles     = "Auflisten von Dateien";
    /**
     * Lower-level phrase with no sentence of its own; s_forBilevelImages reads as its continuation
     * for an option that is on by default for black-and-white images.
     */
    public static String s_activatedByDefault = "Standardmaessig aktiviert";
    public static String s_forBilevelImages = "fuer Bilevel (schwarz/weiss) Bilder";
    public static String s_fileNotFoundOrError = "Datei nicht gefunden oder Fehler beim Lesen";

    public static String s_VMnotSupport     = "Diese Java Virtual Machine unterstuetzt kein ";

    public static String s_PNGformat        = "PNG format";

    public static String s_select           = "Wybierz";
    public static String s_Rectangle        = "Prostokąt";
    public static String s_Oval             = "Okrąg";
    public static String s_Polygon          = "Wielokąt";
    public static String s_Freehand         = "Dowolna";
    public static String s_Text             = "Tekst";
    public static String s_Memo             = "Memo";
    public static String s_Stamp            = "Stempel";

    public static String s_Settings         = "Ustawienia";
    public static String s_XORMode          = "Tryb XOR";
    public static String s_Background       = "Kolor tła";
    public static String s_Filling          = "Wypełnienie";
    public static String s_Outline          = "Krawędzie";
    public static String s_Foreground       = "Kolor czcionki";
    public static String s_Color            = "Kolor";
    public static String s_Font             = "Zeichensatz";
    public static String s_Add              = "Hinzufuegen";
    public static String s_Image            = "Obraz";
    public static String s_URL              = "URL";

    public static String s_Apply            = "Anwenden";
    public static String s_Search           = "Suchen";


    /**
     * Help lines for the polygon and pointer tools; the polygon text tells the user that a
     * double-click ends editing.
     */
    public static String s_PolygonHelp      = "Wielokąt: Kliknij punkt i przeciągnij myszką, Dwuklik kończy edycję";
    public static String s_PointerHelp      = "Wskaźnik: Zaznacz obiekt do edycji";


}
