// Stand-in for the MindFusion scheduling calendar component (the MindFusion scheduling library is
// not available here). A plain Swing panel: a month grid (view 1) or a timetable of the dates in
// getTimetableSettings().getDates() (any other view), drawing the items of getSchedule(), keeping
// the clicked cell/item as the selection and raising the CalendarListener events.
package com.mindfusion.scheduling.awt;

import com.mindfusion.common.DateTime;
import com.mindfusion.common.Duration;
import com.mindfusion.common.RectangleD;
import com.mindfusion.drawing.AwtGraphics;
import com.mindfusion.drawing.Color;
import com.mindfusion.scheduling.CalendarListener;
import com.mindfusion.scheduling.DrawEvent;
import com.mindfusion.scheduling.ItemMouseEvent;
import com.mindfusion.scheduling.ResourceDateEvent;
import com.mindfusion.scheduling.Style;
import com.mindfusion.scheduling.model.Item;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class AwtCalendar extends JPanel
{
    private static final int MONTH_VIEW = 1;
    /** Custom-draw flags: the day headers of the timetable and of the month cells. */
    private static final long TIMETABLE_DAY_HEADER = 32768L;
    private static final long MONTH_DAY_HEADER = 512L;
    private static final int TIMELINE_WIDTH = 50;
    private static final int ROW_HEIGHT = 20;
    private static final int HEADER_HEIGHT = 22;
    private static final int ITEM_LINE_HEIGHT = 16;

    private final List<CalendarListener> listeners = new ArrayList<CalendarListener>();
    private final MonthSettings monthSettings = new MonthSettings();
    private final ItemSettings itemSettings = new ItemSettings();
    private final TimetableSettings timetableSettings = new TimetableSettings();
    private final Schedule schedule = new Schedule();
    private final Selection selection = new Selection();
    private final ItemSelection itemSelection = new ItemSelection();
    private final View view = new View();
    private final Header header = new Header();
    private final JScrollPane scrollPane = new JScrollPane(view);
    /** Where each item was last drawn, for clicks and tooltips. */
    private final Map<Item, Rectangle> itemBounds = new LinkedHashMap<Item, Rectangle>();
    private int currentView = MONTH_VIEW;
    private long customDraw;
    private boolean showToolTips;
    private DateTime date = DateTime.today();
    private DateTime endDate = DateTime.today();
    private int pendingScrollRow = -1;

    public AwtCalendar()
    {
        super(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
        scrollPane.getVerticalScrollBar().setUnitIncrement(ROW_HEIGHT);
        view.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                click(e.getPoint(), e.getClickCount());
            }
        });
        view.addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                applyScroll();
            }
        });
        setCurrentView(currentView);
    }

    public void addCalendarListener(CalendarListener listener)
    {
        listeners.add(listener);
    }

    /**
     * This stub's beginInit does nothing, unlike the MindFusion calendar, where beginInit holds
     * back layout and repainting until endInit is called. Here, each setter or getter called
     * between the two still revalidates or repaints at once, and endInit only asks for one more
     * layout and repaint.
     */
    public void beginInit()
    {
    }

    public void endInit()
    {
        view.revalidate();
        repaint();
    }

    public void setCurrentView(int currentView)
    {
        this.currentView = currentView;
        scrollPane.setColumnHeaderView(currentView == MONTH_VIEW ? null : header);
        view.revalidate();
        repaint();
    }

    public void setCustomDraw(long customDraw)
    {
        this.customDraw = customDraw;
    }

    public void setShowToolTips(boolean showToolTips)
    {
        this.showToolTips = showToolTips;
        if (showToolTips)
            ToolTipManager.sharedInstance().registerComponent(view);
        else
            ToolTipManager.sharedInstance().unregisterComponent(view);
    }

    /** First day of the month view. */
    public void setDate(DateTime date)
    {
        this.date = date;
        repaint();
    }

    /** Last day of the month view. */
    public void setEndDate(DateTime endDate)
    {
        this.endDate = endDate;
        repaint();
    }

    /** Scrolls the timetable so that the given cell row is at the top. */
    public void setVScrollPos(int row)
    {
        pendingScrollRow = row;
        SwingUtilities.invokeLater(this::applyScroll);
    }

    // The stand-in has one look and no in-place creating or editing, so these settings change nothing.
    public void setTheme(int theme)
    {
    }

    public void setEnableDragCreate(boolean enable)
    {
    }

    public void setAllowInplaceCreate(boolean allow)
    {
    }

    public void setAllowInplaceEdit(boolean allow)
    {
    }

    // The settings and lists handed out are changed by the caller afterwards; asking for a
    // repaint here paints the result once the caller's event handling is done.
    public MonthSettings getMonthSettings()
    {
        repaint();
        return monthSettings;
    }

    public ItemSettings getItemSettings()
    {
        repaint();
        return itemSettings;
    }

    public TimetableSettings getTimetableSettings()
    {
        view.revalidate();
        repaint();
        return timetableSettings;
    }

    public Schedule getSchedule()
    {
        repaint();
        return schedule;
    }

    public Selection getSelection()
    {
        return selection;
    }

    public ItemSelection getItemSelection()
    {
        return itemSelection;
    }

    private void applyScroll()
    {
        if (pendingScrollRow >= 0 && view.getHeight() > 0)
        {
            int y = Math.min(pendingScrollRow * ROW_HEIGHT, Math.max(0, view.getHeight() - scrollPane.getViewport().getHeight()));
            scrollPane.getViewport().setViewPosition(new Point(0, y));
            pendingScrollRow = -1;
        }
    }

    private int rows()
    {
        return (int) Math.ceil(24 * 60 / timetableSettings.cellMinutes);
    }

    private double columnWidth(int width)
    {
        return (width - TIMELINE_WIDTH) / (double) Math.max(1, timetableSettings.dates.size());
    }

    /** Month grid: whole weeks from the Monday on or before the first day to the Sunday on or after the last. */
    private LocalDate monthGridStart()
    {
        return date.toLocalDateTime().toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    }

    private int monthGridWeeks()
    {
        LocalDate last = endDate.toLocalDateTime().toLocalDate().with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
        return (int) Math.max(1, (ChronoUnit.DAYS.between(monthGridStart(), last) + 1) / 7);
    }

    private int monthTop()
    {
        return monthSettings.showDayOfWeek ? monthSettings.subHeaderHeight : 0;
    }

    private Rectangle monthCell(int index, int width, int height)
    {
        int cellWidth = width / 7;
        int cellHeight = (height - monthTop()) / monthGridWeeks();
        int spacing = monthSettings.daySpacing;
        return new Rectangle((index % 7) * cellWidth + spacing, monthTop() + (index / 7) * cellHeight + spacing,
            cellWidth - 2 * spacing, cellHeight - 2 * spacing);
    }

    /** The date/time of the free cell at the point, or null. */
    private DateTime dateAt(Point p)
    {
        if (currentView == MONTH_VIEW)
        {
            for (int i = 0; i < monthGridWeeks() * 7; i++)
            {
                if (monthCell(i, view.getWidth(), view.getHeight()).contains(p))
                    return new DateTime(monthGridStart().plusDays(i).atStartOfDay());
            }
            return null;
        }
        int column = (int) ((p.x - TIMELINE_WIDTH) / columnWidth(view.getWidth()));
        if (p.x < TIMELINE_WIDTH || column >= timetableSettings.dates.size())
            return null;
        long minutes = (long) ((p.y / ROW_HEIGHT) * timetableSettings.cellMinutes);
        return new DateTime(timetableSettings.dates.get(column).toLocalDateTime().toLocalDate().atStartOfDay().plusMinutes(minutes));
    }

    private Item itemAt(Point p)
    {
        Item hit = null;
        for (Map.Entry<Item, Rectangle> entry : itemBounds.entrySet())
        {
            if (entry.getValue().contains(p))
                hit = entry.getKey();
        }
        return hit;
    }

    private void click(Point p, int clicks)
    {
        Item item = itemAt(p);
        if (item != null)
        {
            selection.ranges.clear();
            itemSelection.items.clear();
            itemSelection.items.add(item);
            repaint();
            for (CalendarListener listener : new ArrayList<CalendarListener>(listeners))
                listener.itemClick(new ItemMouseEvent(this, item, clicks));
            return;
        }
        DateTime time = dateAt(p);
        if (time != null)
        {
            itemSelection.items.clear();
            selection.ranges.clear();
            selection.ranges.add(time);
            repaint();
            for (CalendarListener listener : new ArrayList<CalendarListener>(listeners))
                listener.dateClick(new ResourceDateEvent(this, time, clicks));
        }
    }

    /** Fills a header, writes its text centred, then lets the custom-draw handlers draw over it. */
    private void paintHeader(Graphics2D graphics, Rectangle r, Style style, String text, LocalDate day, long element)
    {
        RectangleD bounds = new RectangleD(r);
        Graphics2D g = (Graphics2D) graphics.create();
        g.clip(r);
        g.setPaint(style.getHeaderBrush().toPaint(bounds));
        g.fill(r);
        g.setColor(java.awt.Color.BLACK);
        g.setFont(style.getHeaderFont());
        g.drawString(text, (float) (r.getCenterX() - g.getFontMetrics().stringWidth(text) / 2.0),
            (float) (r.y + (r.height - g.getFontMetrics().getHeight()) / 2.0 + g.getFontMetrics().getAscent()));
        if ((customDraw & element) != 0)
        {
            DrawEvent event = new DrawEvent(this, element, new DateTime(day.atStartOfDay()), text, bounds, style, new AwtGraphics(g));
            for (CalendarListener listener : new ArrayList<CalendarListener>(listeners))
                listener.draw(event);
        }
        g.dispose();
    }

    private void paintItem(Graphics2D g, Item item, Rectangle r, String text)
    {
        boolean selected = itemSelection.items.contains(item);
        Style style = selected ? itemSettings.selectedItemStyle : itemSettings.style;
        g.setColor(style.getFillColor().toAwtColor());
        g.fill(r);
        g.setColor(selected ? java.awt.Color.BLUE : java.awt.Color.GRAY);
        g.draw(r);
        Graphics2D inside = (Graphics2D) g.create(r.x + 3, r.y + 1, Math.max(0, r.width - 5), Math.max(0, r.height - 2));
        inside.setColor(java.awt.Color.BLACK);
        inside.setFont(style.getFont());
        int y = inside.getFontMetrics().getAscent();
        for (String line : text.split("\n"))
        {
            inside.drawString(line, 0, y);
            y += inside.getFontMetrics().getHeight();
        }
        inside.dispose();
        itemBounds.put(item, r);
    }

    private static LocalDateTime start(Item item)
    {
        return item.getStartTime().toLocalDateTime();
    }

    private static LocalDateTime end(Item item)
    {
        return item.getEndTime().toLocalDateTime();
    }

    /** The items that overlap the given day, in start order. */
    private List<Item> itemsOn(LocalDate day)
    {
        List<Item> items = new ArrayList<Item>();
        if (itemSettings.itemsVisible)
        {
            for (Item item : schedule.items)
            {
                if (start(item).isBefore(day.plusDays(1).atStartOfDay()) && !end(item).isBefore(day.atStartOfDay())
                    && (end(item).isAfter(day.atStartOfDay()) || start(item).equals(end(item))))
                    items.add(item);
            }
        }
        items.sort(Comparator.comparing(AwtCalendar::start));
        return items;
    }

    private void paintMonth(Graphics2D g, int width, int height)
    {
        LocalDate first = date.toLocalDateTime().toLocalDate();
        LocalDate last = endDate.toLocalDateTime().toLocalDate();
        if (monthSettings.showDayOfWeek)
        {
            for (int i = 0; i < 7; i++)
            {
                Rectangle cell = monthCell(i, width, height);
                LocalDate day = monthGridStart().plusDays(i);
                paintHeader(g, new Rectangle(cell.x, 0, cell.width, monthTop()), monthSettings.style,
                    day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()), day, 0);
            }
        }
        for (int i = 0; i < monthGridWeeks() * 7; i++)
        {
            LocalDate day = monthGridStart().plusDays(i);
            Rectangle cell = monthCell(i, width, height);
            boolean selected = selection.ranges.size() > 0 && selection.ranges.get(0).toLocalDateTime().toLocalDate().equals(day);
            g.setColor(day.isBefore(first) || day.isAfter(last) ? new java.awt.Color(235, 235, 235)
                : selected ? new java.awt.Color(220, 230, 245) : java.awt.Color.WHITE);
            g.fill(cell);
            g.setColor(java.awt.Color.GRAY);
            g.draw(cell);
            Style dayStyle = monthSettings.daySettings.style;
            paintHeader(g, new Rectangle(cell.x, cell.y, cell.width, monthSettings.daySettings.headerSize), dayStyle,
                String.valueOf(day.getDayOfMonth()), day, MONTH_DAY_HEADER);
            int y = cell.y + monthSettings.daySettings.headerSize + 1;
            for (Item item : itemsOn(day))
            {
                if (y + ITEM_LINE_HEIGHT > cell.y + cell.height)
                    break;
                paintItem(g, item, new Rectangle(cell.x + 1, y, cell.width - 2, ITEM_LINE_HEIGHT), item.getHeaderText());
                y += ITEM_LINE_HEIGHT + 1;
            }
        }
    }

    private void paintTimetable(Graphics2D g, int width)
    {
        double cellMinutes = timetableSettings.cellMinutes;
        double columnWidth = columnWidth(width);
        g.setPaint(timetableSettings.timelineStyle.getHeaderBrush().toPaint(new Rectangle(0, 0, TIMELINE_WIDTH, rows() * ROW_HEIGHT)));
        g.fillRect(0, 0, TIMELINE_WIDTH, rows() * ROW_HEIGHT);
        if (selection.ranges.size() > 0)
        {
            LocalDateTime selected = selection.ranges.get(0).toLocalDateTime();
            for (int c = 0; c < timetableSettings.dates.size(); c++)
            {
                if (timetableSettings.dates.get(c).toLocalDateTime().toLocalDate().equals(selected.toLocalDate()))
                {
                    g.setColor(new java.awt.Color(220, 230, 245));
                    g.fillRect((int) (TIMELINE_WIDTH + c * columnWidth), (int) ((selected.getHour() * 60 + selected.getMinute()) / cellMinutes) * ROW_HEIGHT,
                        (int) columnWidth, ROW_HEIGHT);
                }
            }
        }
        g.setFont(timetableSettings.style.getFont());
        for (int r = 0; r < rows(); r++)
        {
            int minutes = (int) (r * cellMinutes);
            g.setColor(java.awt.Color.LIGHT_GRAY);
            g.drawLine(minutes % 60 == 0 ? 0 : TIMELINE_WIDTH, r * ROW_HEIGHT, width, r * ROW_HEIGHT);
            if (minutes % 60 == 0)
            {
                int hour = minutes / 60;
                g.setColor(java.awt.Color.BLACK);
                g.drawString(timetableSettings.twelveHourFormat ? ((hour + 11) % 12 + 1) + (hour < 12 ? " am" : " pm")
                    : String.format("%02d:00", hour), 4, r * ROW_HEIGHT + g.getFontMetrics().getAscent() + 2);
            }
        }
        for (int c = 0; c < timetableSettings.dates.size(); c++)
        {
            int x = (int) (TIMELINE_WIDTH + c * columnWidth);
            g.setColor(java.awt.Color.GRAY);
            g.drawLine(x, 0, x, rows() * ROW_HEIGHT);
            LocalDate day = timetableSettings.dates.get(c).toLocalDateTime().toLocalDate();
            // Side by side lanes for items that overlap in time.
            List<Item> items = itemsOn(day);
            List<LocalDateTime> laneEnds = new ArrayList<LocalDateTime>();
            int[] lanes = new int[items.size()];
            for (int i = 0; i < items.size(); i++)
            {
                int lane = 0;
                while (timetableSettings.enableCollisions && lane < laneEnds.size() && laneEnds.get(lane).isAfter(start(items.get(i))))
                    lane++;
                if (lane == laneEnds.size())
                    laneEnds.add(end(items.get(i)));
                else
                    laneEnds.set(lane, end(items.get(i)));
                lanes[i] = lane;
            }
            double laneWidth = columnWidth / Math.max(1, laneEnds.size());
            for (int i = 0; i < items.size(); i++)
            {
                Item item = items.get(i);
                double top = Math.max(0, ChronoUnit.MINUTES.between(day.atStartOfDay(), start(item)));
                double bottom = Math.min(24 * 60, ChronoUnit.MINUTES.between(day.atStartOfDay(), end(item)));
                int y = (int) (top / cellMinutes * ROW_HEIGHT);
                int height = Math.max(ITEM_LINE_HEIGHT, (int) (bottom / cellMinutes * ROW_HEIGHT) - y);
                paintItem(g, item, new Rectangle((int) (x + lanes[i] * laneWidth) + 2, y, (int) laneWidth - 4, height),
                    item.getHeaderText() + "\n" + item.getDescriptionText());
            }
        }
    }

    /** The drawing area inside the scroll pane. */
    private class View extends JComponent implements Scrollable
    {
        protected void paintComponent(Graphics graphics)
        {
            Graphics2D g = (Graphics2D) graphics.create();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, getWidth(), getHeight());
            itemBounds.clear();
            if (currentView == MONTH_VIEW)
                paintMonth(g, getWidth(), getHeight());
            else
                paintTimetable(g, getWidth());
            g.dispose();
        }

        public String getToolTipText(MouseEvent e)
        {
            Item item = showToolTips ? itemAt(e.getPoint()) : null;
            if (item == null)
                return null;
            String text = (item.getHeaderText() + "\n" + item.getDescriptionText()).replace("&", "&amp;").replace("<", "&lt;");
            return "<html>" + text.replace("\n", "<br>") + "</html>";
        }

        public Dimension getPreferredSize()
        {
            return new Dimension(600, currentView == MONTH_VIEW ? 400 : rows() * ROW_HEIGHT);
        }

        public Dimension getPreferredScrollableViewportSize()
        {
            return new Dimension(600, 400);
        }

        public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction)
        {
            return ROW_HEIGHT;
        }

        public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction)
        {
            return visible.height;
        }

        public boolean getScrollableTracksViewportWidth()
        {
            return true;
        }

        public boolean getScrollableTracksViewportHeight()
        {
            return currentView == MONTH_VIEW;
        }
    }

    /** The day headers above the timetable columns. */
    private class Header extends JComponent
    {
        protected void paintComponent(Graphics graphics)
        {
            Graphics2D g = (Graphics2D) graphics.create();
            double columnWidth = columnWidth(getWidth());
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(timetableSettings.headerDateFormat);
            g.setPaint(timetableSettings.timelineStyle.getHeaderBrush().toPaint(new Rectangle(0, 0, TIMELINE_WIDTH, HEADER_HEIGHT)));
            g.fillRect(0, 0, TIMELINE_WIDTH, HEADER_HEIGHT);
            for (int c = 0; c < timetableSettings.dates.size(); c++)
            {
                LocalDate day = timetableSettings.dates.get(c).toLocalDateTime().toLocalDate();
                Rectangle r = new Rectangle((int) (TIMELINE_WIDTH + c * columnWidth), 0, (int) columnWidth, HEADER_HEIGHT);
                paintHeader(g, r, timetableSettings.style, format.format(java.sql.Date.valueOf(day)), day, TIMETABLE_DAY_HEADER);
                g.setColor(java.awt.Color.GRAY);
                g.draw(r);
            }
            g.dispose();
        }

        public Dimension getPreferredSize()
        {
            return new Dimension(600, HEADER_HEIGHT);
        }
    }

    public static class MonthSettings
    {
        private final Style style = new Style(new Color(220, 228, 240));
        private final DaySettings daySettings = new DaySettings();
        private boolean showDayOfWeek = true;
        private int subHeaderHeight = 20;
        private int daySpacing;

        public Style getStyle()
        {
            return style;
        }

        public DaySettings getDaySettings()
        {
            return daySettings;
        }

        public void setShowDayOfWeek(boolean showDayOfWeek)
        {
            this.showDayOfWeek = showDayOfWeek;
        }

        public void setSubHeaderHeight(int subHeaderHeight)
        {
            this.subHeaderHeight = subHeaderHeight;
        }

        public void setDaySpacing(int daySpacing)
        {
            this.daySpacing = daySpacing;
        }

        // The stand-in has one header layout and always shows short day names.
        public void setHeaderStyle(int headerStyle)
        {
        }

        public void setDayOfWeekFormat(int format)
        {
        }
    }

    public static class DaySettings
    {
        private final Style style = new Style(new Color(220, 228, 240));
        private int headerSize = 18;

        public Style getStyle()
        {
            return style;
        }

        public void setHeaderSize(int headerSize)
        {
            this.headerSize = headerSize;
        }
    }

    public static class ItemSettings
    {
        private final Style style = new Style(new Color(184, 206, 206));
        private final Style selectedItemStyle = new Style(new Color(135, 159, 191));
        private boolean itemsVisible = true;

        public Style getStyle()
        {
            return style;
        }

        public Style getSelectedItemStyle()
        {
            return selectedItemStyle;
        }

        public void setItemsVisible(boolean itemsVisible)
        {
            this.itemsVisible = itemsVisible;
        }

        // Item texts are always drawn plain and without clock icons.
        public void setUseStyledText(boolean useStyledText)
        {
        }

        public void setShowClocks(int showClocks)
        {
        }
    }

    public static class TimetableSettings
    {
        private final Style style = new Style(new Color(220, 228, 240));
        private final Style timelineStyle = new Style(new Color(220, 228, 240));
        private final List<DateTime> dates = new ArrayList<DateTime>();
        private double cellMinutes = 30;
        private String headerDateFormat = "EEE dd/MM/yyyy";
        private boolean twelveHourFormat;
        private boolean enableCollisions;

        public Style getStyle()
        {
            return style;
        }

        public Style getTimelineStyle()
        {
            return timelineStyle;
        }

        /** The dates shown, one column each. */
        public List<DateTime> getDates()
        {
            return dates;
        }

        public void setCellTime(Duration cellTime)
        {
            cellMinutes = Math.max(1, cellTime.getTotalMinutes());
        }

        public void setHeaderDateFormat(String headerDateFormat)
        {
            this.headerDateFormat = headerDateFormat;
        }

        public void setTwelveHourFormat(boolean twelveHourFormat)
        {
            this.twelveHourFormat = twelveHourFormat;
        }

        /** Whether overlapping items are put side by side. */
        public void setEnableCollisions(boolean enableCollisions)
        {
            this.enableCollisions = enableCollisions;
        }

        // The stand-in shows every date of getDates(), with no band, info or extra day headers.
        public void setColumnBandSize(int size)
        {
        }

        public void setShowInfoHeader(boolean show)
        {
        }

        public void setShowDayHeader(boolean show)
        {
        }

        public void setVisibleColumns(int columns)
        {
        }
    }

    public class Schedule
    {
        private final List<Item> items = new ArrayList<Item>();

        public List<Item> getItems()
        {
            return items;
        }

        public void clear()
        {
            items.clear();
        }
    }

    public static class Selection
    {
        private final List<DateTime> ranges = new ArrayList<DateTime>();

        /** The start of the selected cell, if one is selected. */
        public List<DateTime> getRanges()
        {
            return ranges;
        }
    }

    public class ItemSelection
    {
        private final List<Item> items = new ArrayList<Item>();

        public Item[] getItems()
        {
            items.retainAll(schedule.items);
            return items.toArray(new Item[items.size()]);
        }
    }
}
