/*
 * Builds the main Swing panel as a vertical split: the top half has a "Show Results" checkbox and
 * a labelled text field with a Search button for each of country, city and street, and the bottom
 * half is a scrollable list area. Pressing Enter in a field, or clicking its Search button, passes
 * the raw text to the matching controller create...Selection call. The setSelectionPanel* methods
 * fill the list area with buttons, and each button passes its Country, City, Street or HouseNumber
 * object back to the controller. setInputFieldPanel rebuilds the top half from the model's current
 * selections, and each list method clears the bottom half first, so only one list shows at a time.
 */
package com.velvorix.RDFViewerGeocoder;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Main panel to search and select countries, cities, streets and house numbers.
 */
public class Panel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Receives every user action from this panel; it is package-visible, so other classes in the
	 * package can replace it.
	 */
	Controller controller;

	private JSplitPane splitPanel1 = new JSplitPane();

	/**
	 * Panel on top with input fields and checkboxes only.
	 */
	private JPanel inputFieldsPanel;

	/**
	 * Panel below.
	 * (Contains a message and the list of countries, cities, streets or house numbers to select from).
	 */
	private JPanel selectionPanel;

	/**
	 * A new checkbox is created on each setInputFieldPanel call, so this field always points at
	 * the one currently shown.
	 */
	JCheckBox showResultChkBox;

	private Model model;

	// text entry fields on top of this panel.
	JTextField countryTextField;
	/**
	 * Like the country field, these are replaced on each rebuild, and the listeners read whichever
	 * field is current when they fire.
	 */
	JTextField cityTextField;
	JTextField streetTextField;


	/**
	 *  Constructor of main panel.
	 * @param controller
	 * @param model
	 */
	public Panel(Controller controller, Model model) {
		this.controller = controller;
		this.model = model;

		splitPanel1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPanel1.setAutoscrolls(true);
		splitPanel1.setContinuousLayout(true);
		splitPanel1.setDividerLocation(0.5);

		// top panel contains checkbox and input fields
		inputFieldsPanel = new JPanel();
		// Zero rows with one column lets the grid take any number of rows, all of equal height.
		inputFieldsPanel.setLayout(new GridLayout(0, 1));
		setInputFieldPanel();

		// bottom panel contains message and selection list
		selectionPanel = new JPanel();
		selectionPanel.setLayout(new GridLayout(0, 1));
		// A placeholder heading plus ten blank rows give the list area a starting height until a
		// setSelectionPanel* call replaces them.
		selectionPanel.add(new JLabel("..."));
		for (int i=0; i< 10; i++)
			selectionPanel.add(new JLabel(" "));

		splitPanel1.setTopComponent(inputFieldsPanel);
		// Scrolling is vertical only, so rows wider than the pane are cut off rather than
		// scrolled.
		JScrollPane selectionPanelScroll = new JScrollPane(selectionPanel,
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		splitPanel1.setBottomComponent(selectionPanelScroll);

		setLayout(new BorderLayout());
		add(splitPanel1, BorderLayout.CENTER);
	}


	/**
	 * Set/refresh top input panel according to Model values.
	 * Country, City, ...
	 */
	public void setInputFieldPanel() {
		
		// Clears the old rows first; without this, each refresh would add another checkbox and
		// three more field rows.
		inputFieldsPanel.removeAll();
		
		/////////////////////
		// 1st row: checkbox "Show Results"
		showResultChkBox = new JCheckBox("Show Results", model.showResults);
		// Toggling passes the new checked state to the controller, while the starting state comes
		// from model.showResults.
		showResultChkBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				controller.showResults(showResultChkBox.isSelected());
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(showResultChkBox);
		inputFieldsPanel.add(buttonPanel);
		
		/////////////////////
		// 2nd row: country text field
		JPanel countryInputPanel = new JPanel(new BorderLayout());
		// Once a country is selected, the label shows its full toString and the field is prefilled
		// with its name; otherwise the label shows the numbered prompt and the field starts empty.
		countryInputPanel.add(new JLabel(model.selectedCountry != null? model.selectedCountry.toString() : "1. Country: "), BorderLayout.WEST);
		countryTextField = new JTextField(model.selectedCountry != null? model.selectedCountry.name : "");
		countryTextField.setToolTipText("Full country name. Case sensitive. Wildcards like United%America or %Kingdom");
		// Enter and the Search button make the same call with the same text, and any exception is
		// printed to standard error and nothing else happens.
		countryTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					controller.createCountrySelection(countryTextField.getText());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		countryInputPanel.add(countryTextField, BorderLayout.CENTER);
		JButton searchCountryButton = new JButton("Search");
		searchCountryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					controller.createCountrySelection(countryTextField.getText());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		countryInputPanel.add(searchCountryButton, BorderLayout.EAST);
		inputFieldsPanel.add(countryInputPanel);

		/////////////////////
		// 3rd row: city text field
		JPanel cityInputPanel = new JPanel(new BorderLayout());
		cityInputPanel.add(new JLabel(model.selectedCity != null? model.selectedCity.toString() : "2. City: "), BorderLayout.WEST);
		// The city field is prefilled through getOneName(), unlike country and street, which read
		// a name field.
		cityTextField = new JTextField(model.selectedCity != null? model.selectedCity.getOneName() : "");
		cityTextField.setToolTipText("Full city name. Case sensitive. Wildcards like Sulzbach% or F%tima");
		cityTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					controller.createCitySelection(cityTextField.getText());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		cityInputPanel.add(cityTextField, BorderLayout.CENTER);
		JButton searchCityButton = new JButton("Search");
		searchCityButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					controller.createCitySelection(cityTextField.getText());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		cityInputPanel.add(searchCityButton, BorderLayout.EAST);
		inputFieldsPanel.add(cityInputPanel);

		/////////////////////
		// 4th row: street text field
		JPanel streetInputPanel = new JPanel(new BorderLayout());
		streetInputPanel.add(new JLabel(model.selectedStreet != null? model.selectedStreet.toString() : "3. Street: "), BorderLayout.WEST);
		// Prefilled with the selected street's name so a repeated search starts from the current
		// choice.
		streetTextField = new JTextField(model.selectedStreet != null? model.selectedStreet.name : "");
		streetTextField.setToolTipText("Full street name. Case sensitive. Wildcards like Otto-Volger% or %stein%weg%");
		streetTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					controller.createStreetSelection(streetTextField.getText());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		streetInputPanel.add(streetTextField, BorderLayout.CENTER);
		JButton searchStreetButton = new JButton("Search");
		searchStreetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					controller.createStreetSelection(streetTextField.getText());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		streetInputPanel.add(searchStreetButton, BorderLayout.EAST);
		inputFieldsPanel.add(streetInputPanel);
		
		// Re-lays out the panel after its children were replaced, so the new rows appear.
		validate();
	}


	/**
	 * Set bottom selection panel list of countries.
	 */
	public void setSelectionPanelCountry(List<Country> countries) {

		// A null list is treated as empty, so only the "Select country ..." heading is shown.
		if (countries == null) {
			countries = new ArrayList<Country>();
		}

		selectionPanel.removeAll();
		selectionPanel.add(new JLabel("Select country ..."));

		// The loop variable is final so that each button's listener captures its own country.
		for (final Country c : countries) {
			JPanel p = new JPanel(new BorderLayout());
			// The button shows just the name, and the label beside it shows the full toString.
			JButton b = new JButton(c.name);
			p.add(b, BorderLayout.WEST);
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						controller.countrySelected(c);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			p.add(new JLabel(c.toString()), BorderLayout.CENTER);
			selectionPanel.add(p);
		}
		validate();
	}

	/**
	 * Set bottom selection panel list of cities.
	 */
	public void setSelectionPanelCity(List<City> cities) {

		if (cities == null) {
			cities = new ArrayList<City>();
		}

		selectionPanel.removeAll();
		selectionPanel.add(new JLabel("Select City..."));

		for (final City c : cities) {
			JPanel p = new JPanel(new BorderLayout());
			// The new button is stored on the City object itself, and each call overwrites
			// whatever button that city held before.
			c.button = new JButton(c.toString());
			p.add(c.button, BorderLayout.CENTER);
			c.button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						controller.citySelected(c);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			selectionPanel.add(p);
		}
		validate();
	}

	/**
	 * Set bottom selection panel list of streets.
	 */
	public void setSelectionPanelStreet(String streetName, Map<String, Street> streets) {

		// Unlike the country and city methods, there is no null guard here, so a null map throws
		// at streets.values().
		selectionPanel.removeAll();
		selectionPanel.add(new JLabel("Select from streets matching name " + streetName + " ..."));

		// Rows follow the map's own iteration order.
		for (final Iterator<Street> it = streets.values().iterator(); it.hasNext();) {
			final Street st = it.next();
			JPanel p = new JPanel(new BorderLayout());
			JButton b = new JButton(st.name);
			p.add(b, BorderLayout.WEST);
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// Picking a street goes straight to the house-number step for that street.
						controller.createHousenumberSelection(st);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			p.add(new JLabel(st.toString()), BorderLayout.CENTER);
			selectionPanel.add(p);
		}
		validate();
	}

	/**
	 * Set bottom selection panel list of house numbers of a street.
	 */
	public void setSelectionPanelHousenumber(Street street) {

		selectionPanel.removeAll();
		// street must be non-null, because its name is read before the list is built.
		selectionPanel.add(new JLabel("Select point address or house number range on street " + street.name + " ..."));
		// This is the street's own list, so any house numbers added to it later show up only after
		// this method is called again.
		List<HouseNumber> listHouseNumber = street.getHouseNumbers();
		for (final HouseNumber ptrHouseNumber : listHouseNumber) {
			// Buttons are added without a wrapping panel, so each one stretches across the full
			// grid cell.
			JButton b = new JButton(ptrHouseNumber.toString());
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						controller.houseNumberRangeSelected(ptrHouseNumber);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			selectionPanel.add(b);
		}
		validate();
	}



}
