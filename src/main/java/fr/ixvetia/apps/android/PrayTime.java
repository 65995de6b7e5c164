/*
 * Standalone desktop tool, run through main(), that turns tab-separated country and city text into
 * data lines for the app. The constructor reads the country file line by line into countries,
 * keeping the first entry per code, and writes them sorted by name through printCountries().
 * splitCity(), print(), printTimezones() and renameFlags() form the city side: cities are grouped
 * per country code in one of three maps, each new timezone string gets the next index in
 * timezones, and print() writes one country's cities with that index in place of the timezone.
 */
package fr.ixvetia.apps.android;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PrayTime {

    class City {
        public String name, lat, lon, alt, tz;
        public City(String name, String lat, String lon, String alt, String tz) {
            this.name = name;
            this.lat = lat;
            this.lon = lon;
            this.alt = alt;
            this.tz = tz;
        }
    }

    class Country {
        public String name, code;
        public int id;
        public Country(int id, String code, String name) {
            this.id = id;
            this.code = code;
            this.name = name;
        }
    }

    /**
     * Maps a timezone string to an index given from 0 in order of first sighting by splitCity();
     * tzindex holds the next index and countryIndex the next country id.
     */
    Map<String,Integer> timezones = new HashMap<String,Integer>();
    int tzindex = 0;
    int countryIndex = 0;

    PrayTime() {
        try {
            File file = new File("/Users/builder/Desktop/cities/country.txt");
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            String line;
            System.out.println("Reading file using Buffered Reader");
            // Each line of the country file goes to splitCountry().
            while ((line = br.readLine()) != null) {
                splitCountry(line);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        printCountries();
    }

    public static void main(String[] args) {
        new PrayTime();
    }

    /**
     * Renames each flag image named after its country to the country code, e.g. "United Kingdom"
     * with code "GB" turns flag-of-United-Kingdom.png into GB.png; a missing file is skipped.
     */
    private void renameFlags() {
        File file;
        for (String code : (Set<String>) countries.keySet()) {
            Country country = (Country) countries.get(code);
            String filename = "flag-of-" + country.name.replaceAll(" ", "-") + ".png";
            file = new File("/Users/builder/Desktop/cities/png/" + filename);
            if (file.exists()) {
                file.renameTo(new File("/Users/builder/Desktop/cities/png/" + code + ".png"));
            }
        }
    }

    /**
     * countries maps code to Country, and cities1 to cities3 each map country code to a list of
     * City, filled through splitCity() with the map passed in.
     */
    Map countries = new HashMap();
    Map cities1 = new HashMap();
    Map cities2 = new HashMap();
    Map cities3 = new HashMap();

    private void printCountries() {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter("/Users/builder/Desktop/cities/db/country.txt", "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Ids are given again from 0 after sorting by name, so they can differ from the countryIndex
        // set while parsing. For example, code "FR", name "France", id 0 gives
        // FR(0,"FR","France",R.drawable.zfr),
        List<Country> list = new ArrayList(countries.values());
        Collections.sort(list, new Comparator<Country>() {
            public int compare(Country a, Country b) {
                return a.name.compareTo(b.name);
            }
        });
        int id = 0;
        for (Country country : list) {
            String txt = String.format("%s(%s,\"%s\",\"%s\",R.drawable.z%s),", country.code, id, country.code, country.name, country.code.toLowerCase());
            writer.println(txt);
            id++;
        }
        writer.close();
    }

    private void printTimezones() {
        PrintWriter writer = null;
        try {
            writer = new PrintWriter("/Users/builder/Desktop/cities/db/timezone.txt", "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // HashMap order, so lines are not sorted by index; e.g. index 7 for "Europe/Paris" gives
        // T007(7,"Europe/Paris"),.
        for (String t : timezones.keySet()) {
            int index = timezones.get(t);
            String txt = String.format("T%03d(%s,\"%s\"),", index, index, t);
            writer.println(txt);

            System.out.println(txt);
        }
        writer.close();
    }

    public void splitCountry(String line) {
        String[] values = line.split("\t");
        // Column 0 is the country code and column 4 its name; a repeated code is skipped and does
        // not use up an id.
        if (countries.get(values[0]) == null) {
            countries.put(values[0], new Country(countryIndex++, values[0], values[4]));
        }
    }

    public void splitCity(String line, Map map) {
        String[] values = line.split("\t");
        // Cities are grouped by column 8, the key later looked up by print(code); columns 1, 5, 4,
        // 16 and 17 give name, lat, lon, alt and timezone.
        if (map.get(values[8]) == null) {
            map.put(values[8], new ArrayList<City>());
        }
        if (timezones.get(values[17]) == null) {
            timezones.put(values[17], tzindex++);
        }
        List list = (List)map.get(values[8]);
        list.add(new City(values[1], values[5], values[4], values[16], values[17]));
    }

    public void print(String code) {
        List list;

        list = (List)cities1.get(code);

        // The first map whose list holds more than 100 cities wins, otherwise cities3 is used
        // whatever its size; e.g. 80 in cities1 and 150 in cities2 picks cities2.
        if (list == null || list.size() <= 100) {
            list = (List)cities2.get(code);
            if (list == null || list.size() <= 100) {
                list = (List)cities3.get(code);
            }
        }

        Collections.sort(list, new Comparator<City>() {
            public int compare(City a, City b) {
                return a.name.compareTo(b.name);
            }
        });
        PrintWriter writer = null;
        try {
            writer = new PrintWriter("/Users/builder/Desktop/cities/db/" + code + ".txt", "UTF-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        for (City city : (List<City>)list) {
            // Lines read name;lon;lat;alt;index, longitude before latitude, with the timezone
            // replaced by its index from timezones.
            String txt = String.format("%s;%s;%s;%s;%s", city.name, city.lon, city.lat, city.alt, timezones.get(city.tz));
            writer.println(txt);
        }
        writer.close();
    }
}
