/*
 * Builds a screen from a binary layout, read from a resource or a stream, into a Hashtable of
 * widgets, then focuses the initial widget through switchTo. handleInput passes each key first to
 * the focused widget. Widgets such as MoneyDisplay call back into selectWithCommand, which moves
 * currentId along their neighbour ids and updates the scroll offset. drawAll paints every widget
 * with that offset, then a highlighted focused HeroSprite on top. It then draws a scroll bar when
 * the content is taller than the clip area.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class ScreenManager {

    short clipX;
    short clipY;
    short clipWidth;
    short clipHeight;
    /**
     * Incremented on each drawAll and reset to 0 after reaching 16777215.
     */
    public int frameCounter = 0;
    /**
     * Id of the focused widget, or -1 for none. Every lookup goes through getObject.
     */
    public byte currentId;
    /**
     * Total content height from the layout. The scroll bar is drawn only when it exceeds
     * clipHeight.
     */
    private short contentHeight;
    public short scrollOffset;
    /**
     * Bottom edge of the focused widget relative to clipY; it positions the scroll thumb.
     */
    private short visibleStart;
    /**
     * Built from IconWidget kinds while loading: -1 means none, 0 only kind 0, 1 only kind 1, and
     * 2 both.
     */
    byte focusGroupA = -1;
    /**
     * Set by handleInput to 0 or 1 from the soft keys that focusGroupA allows. It stays set until
     * clearFocus.
     */
    byte focusGroupB = -1;
    /**
     * -1000 means none. selectWithCommand stores a command here when it did not move focus.
     */
    int pendingCommand = -1000;
    /**
     * Widgets are keyed by String.valueOf(id), so id 5 is stored under "5". A later widget with
     * the same id replaces the earlier one.
     */
    private Hashtable objects = new Hashtable();
    Widget focused = null;
    private short layoutX;
    private short layoutY;

    /**
     * -1, -2, -3 and -4 follow upId, downId, leftId and rightId. A missing link (-1) keeps focus
     * where it is.
     */
    public final void selectWithCommand(byte id, int command) {
        pendingCommand = -1000;
        Widget hero = null;
        hero = getObject(id);

        // For a HeroSprite the move is tried first and undone if the target sprite has no world,
        // so focus does not land on such a sprite.
        if (hero.type == 7) {
            byte previousId = currentId;
            if (command == -1) {
                if (hero.upId != -1) {
                    currentId = hero.upId;
                }
            } else if (command == -2) {
                if (hero.downId != -1) {
                    currentId = hero.downId;
                }
            } else if (command == -3) {
                if (hero.leftId != -1) {
                    currentId = hero.leftId;
                }
            } else if (command == -4) {
                if (hero.rightId != -1) {
                    currentId = hero.rightId;
                }
            }

            Widget candidate = getObject(currentId);
            if (((HeroSprite) candidate).world == null) {
                currentId = previousId;
                return;
            }
        }

        if (command == -1) {
            if (hero.upId != -1) {
                currentId = hero.upId;
            }
        } else if (command == -2) {
            if (hero.downId != -1) {
                currentId = hero.downId;
            }
        } else if (command == -3) {
            if (hero.leftId != -1) {
                currentId = hero.leftId;
            }
        } else if (command == -4) {
            if (hero.rightId != -1) {
                currentId = hero.rightId;
            }
        }

        // No move happened, so the command is kept in pendingCommand instead of changing focus.
        if (currentId == id) {
            pendingCommand = command;
        } else {
            Widget targetHero = getObject(currentId);
            // Moving between two ButtonWidgets clears the old one's highlight.
            if (hero.type == 10 && targetHero.type == 10) {
                ((ButtonWidget) hero).highlighted = false;
            }

            hero.setFocused(false);
            targetHero.setFocused(true);
            // Scrolls so that the bottom edge of the new widget is inside the clip area.
            updateScroll((short) (targetHero.y + targetHero.height));
        }
    }

    /**
     * Does nothing while no widget has focus. The old widget is unfocused even when id is
     * unchanged, then focused again.
     */
    public final void switchTo(byte id) {
        if (currentId == -1) {
            return;
        }

        pendingCommand = -1000;
        Widget oldFocused = null;
        oldFocused = getObject(currentId);
        if (oldFocused == null) {
            return;
        }

        oldFocused.setFocused(false);
        if (currentId != id && oldFocused.type == 10 && getObject(id).type == 10) {
            ((ButtonWidget) oldFocused).highlighted = false;
        }

        currentId = id;
        Widget newFocused = null;
        newFocused = getObject(id);
        newFocused.setFocused(true);
        focused = newFocused;
        updateScroll((short) (newFocused.y + newFocused.height));
    }

    /**
     * Example: clipY 40, clipHeight 150 and targetY 230 give scrollOffset 40 and visibleStart 190.
     * A targetY of 100 gives offset 0 and visibleStart 60.
     */
    private void updateScroll(short targetY) {
        if (targetY - (clipY + clipHeight) > 0) {
            scrollOffset = (short) (targetY - (clipY + clipHeight));
        } else {
            scrollOffset = 0;
        }

        visibleStart = (short) (targetY - clipY);
    }

    public final void clearFocus() {
        focused = null;
        focusGroupB = -1;
    }

    /**
     * The current widget handles the key first and may move focus through selectWithCommand.
     * Whenever focusGroupB is set, focused becomes that first widget, not the newly focused one.
     */
    public final void handleInput(int key) {
        Widget hero = null;
        if (currentId != -1) {
            hero = getObject(currentId);
            if (hero == null) {
                return;
            }

            hero.handleKey(key);
        }

        // Soft keys by group: -5 or -6 select 0 in groups 0 and 2, -5 or -7 select 1 in group 1,
        // and -7 selects 1 in group 2.
        if (focusGroupA == 0) {
            if (key == -5 || key == -6) {
                focusGroupB = 0;
            }
        } else if (focusGroupA == 1) {
            if (key == -5 || key == -7) {
                focusGroupB = 1;
            }
        } else if (focusGroupA == 2) {
            if (key == -5 || key == -6) {
                focusGroupB = 0;
            } else if (key == -7) {
                focusGroupB = 1;
            }
        }

        if (focusGroupB != -1) {
            focused = hero;
        }
    }

    public final void drawAll(Graphics g) {
        if (frameCounter < 16777215) {
            ++frameCounter;
        } else {
            frameCounter = 0;
        }

        // The clip is narrowed only while scrolled, and it is restored at the end under the same
        // test.
        if (scrollOffset > 0) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        // Hashtable enumeration order is not defined, so the paint order among ordinary widgets is
        // not fixed.
        Enumeration elements = objects.elements();
        while (elements.hasMoreElements()) {
            Widget widget = (Widget) elements.nextElement();
            if (widget.type != 7 || !((HeroSprite) widget).highlighted) {
                widget.paint(g, scrollOffset);
            }
        }

        // A highlighted hero sprite is drawn last so it stays on top
        Widget hero;
        if (currentId != -1) {
            hero = getObject(currentId);
            if (hero != null && hero.type == 7 && ((HeroSprite) hero).highlighted) {
                hero.paint(g, scrollOffset);
            }
        }

        short indicatorHeight = clipHeight;
        short indicatorY = clipY;
        int indicatorX = clipX + clipWidth - 3;
        short visibleOffset = visibleStart;
        short viewHeight = clipHeight;
        short contentH = contentHeight;

        // Example: contentH 400 and viewHeight 150 give 400/150+1 = 3, plus 1 for the remainder,
        // so 4 segments and a 37 px thumb. A visibleStart of 200 then places the thumb at clipY +
        // 37 + 50/4 = clipY + 49.
        if (contentH > viewHeight) {
            g.setColor(8021322);
            g.drawRect(indicatorX - 4, indicatorY, 4, indicatorHeight);
            g.setColor(16375552);
            int maxOffset = contentH / viewHeight + 1;
            if (contentH % viewHeight > 0) {
                ++maxOffset;
            }

            int indicatorSize = viewHeight / maxOffset;
            // A visibleStart of at most one view height keeps the thumb at the top. Beyond that, a
            // value equal to contentHeight pins the thumb to the bottom.
            if (visibleOffset > viewHeight) {
                int offsetFactor = visibleOffset / viewHeight;
                if (visibleOffset == contentH) {
                    g.fillRect(indicatorX - 3, indicatorY + indicatorHeight - indicatorSize, 2, indicatorSize);
                } else {
                    g.fillRect(indicatorX - 3, indicatorY + offsetFactor * indicatorSize + visibleOffset % viewHeight / maxOffset, 2, indicatorSize);
                }
            } else {
                g.fillRect(indicatorX - 3, indicatorY, 2, indicatorSize);
            }
        }

        if (scrollOffset > 0) {
            g.setClip(0, 0, 176, 220);
        }
    }

    /**
     * Layout header: four shorts for the clip, a byte for the initial currentId, one skipped byte,
     * then shorts for contentHeight and visibleStart, followed by the widget records. Focus is
     * applied through switchTo. Any exception is printed and keeps whatever was read so far.
     */
    public final void loadFromResource(String resourcePath) {
        layoutX = 0;
        layoutY = 0;
        DataInputStream input = null;
        try {
            input = new DataInputStream(getClass().getResourceAsStream(resourcePath));
            clipX = input.readShort();
            clipY = input.readShort();
            clipWidth = input.readShort();
            clipHeight = input.readShort();
            currentId = input.readByte();
            input.readByte();
            contentHeight = input.readShort();
            visibleStart = input.readShort();
            readObjects(input);
            if (currentId == -1) {
                return;
            }

            switchTo(currentId);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Same format as loadFromResource, but the caller keeps ownership of the stream, which is not
     * closed here.
     */
    public final void loadFromStream(DataInputStream input) {
        layoutX = 0;
        layoutY = 0;
        try {
            clipX = input.readShort();
            clipY = input.readShort();
            clipWidth = input.readShort();
            clipHeight = input.readShort();
            currentId = input.readByte();
            input.readByte();
            contentHeight = input.readShort();
            visibleStart = input.readShort();
            readObjects(input);
            if (currentId == -1) {
                return;
            }

            switchTo(currentId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A count byte, then for each widget a type byte followed by the data its own load reads. An
     * unknown type reads nothing more, and a negative count reads no widgets.
     */
    private void readObjects(DataInputStream input) throws IOException {
        byte count = input.readByte();

        for (byte i = 0; i < count; ++i) {
            byte type = input.readByte();
            Widget widget;
            if (type == 1) {
                TextElement text = new TextElement(this);
                widget = text;
                text.load(input);
                objects.put(String.valueOf(widget.id), widget);
            } else if (type == 9) {
                ActionObject action = new ActionObject(this);
                widget = action;
                action.load(input);
                objects.put(String.valueOf(widget.id), widget);
            } else if (type == 11) {
                IconWidget icon = new IconWidget(this);
                icon.load(input);
                objects.put(String.valueOf(icon.id), icon);
                // Example: a kind 0 icon sets group 0, and a later kind 1 icon turns it into 2.
                if (icon.kind == 0) {
                    if (focusGroupA == -1) {
                        focusGroupA = 0;
                    } else if (focusGroupA == 1) {
                        focusGroupA = 2;
                    }
                } else if (icon.kind == 1) {
                    if (focusGroupA == -1) {
                        focusGroupA = 1;
                    } else if (focusGroupA == 0) {
                        focusGroupA = 2;
                    }
                }
            } else if (type == 7) {
                HeroSprite hero = new HeroSprite(this);
                widget = hero;
                hero.load(input);
                objects.put(String.valueOf(widget.id), widget);
            } else if (type == 4) {
                SpriteElement sprite = new SpriteElement(this);
                widget = sprite;
                sprite.load(input);
                objects.put(String.valueOf(widget.id), widget);
            } else if (type == 2) {
                TextInputField field = new TextInputField(this);
                widget = field;
                field.load(input);
                objects.put(String.valueOf(widget.id), widget);
            } else if (type == 8) {
                TableView table = new TableView(this);
                widget = table;
                table.load(input);
                objects.put(String.valueOf(widget.id), widget);
            } else if (type == 6) {
                MoneyDisplay money = new MoneyDisplay(this);
                widget = money;
                money.load(input);
                objects.put(String.valueOf(widget.id), widget);
            } else if (type == 10) {
                // ButtonWidget receives this manager and a fresh ScreenManager of its own.
                ButtonWidget button = new ButtonWidget(this, new ScreenManager());
                widget = button;
                button.load(input);
                objects.put(String.valueOf(widget.id), widget);
            } else if (type == 3) {
                ScrollTextBox scroll = new ScrollTextBox(this);
                widget = scroll;
                scroll.load(input);
                objects.put(String.valueOf(widget.id), widget);
            } else if (type == 5) {
                BarObject bar = new BarObject(this);
                widget = bar;
                bar.load(input);
                objects.put(String.valueOf(widget.id), widget);
            } else if (type == 12) {
                InventoryGrid grid = new InventoryGrid(this);
                widget = grid;
                grid.load(input);
                objects.put(String.valueOf(widget.id), widget);
            }
        }
    }

    /**
     * Unfocuses the current widget and sets currentId to 0 without focusing widget 0.
     */
    public final void resetCurrent() {
        Widget current = null;
        current = getObject(currentId);
        if (current != null) {
            current.setFocused(false);
        }

        currentId = 0;
    }

    /**
     * Disposes each widget, then empties the table. currentId and focused are left as they were.
     */
    public final void disposeAll() {
        Enumeration elements = objects.elements();
        while (elements.hasMoreElements()) {
            Widget widget = null;
            widget = (Widget) elements.nextElement();
            widget.dispose();
        }

        objects.clear();
    }

    /**
     * Returns null for an id that has no widget.
     */
    public final Widget getObject(byte id) {
        return (Widget) objects.get(String.valueOf(id));
    }
}
