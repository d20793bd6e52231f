-- The RDF tables with the columns that the geocoder reads. Coordinates are in 1/100000 degree.
create table rdf_admin_hierarchy (admin_place_id integer, iso_country_code varchar, admin_order integer,
  order1_id integer, order2_id integer, order8_id integer, builtup_id integer);
create table rdf_admin_place (admin_place_id integer, admin_type integer);
create table rdf_feature_names (feature_id integer, name_id integer, owner varchar, is_exonym varchar, name_type varchar);
create table rdf_feature_name (name_id integer, name varchar, language_code varchar);
create table rdf_feature_name_trans (name_id integer, name varchar, transliteration_type varchar);
create table rdf_zone (zone_id integer, zone_type varchar, admin_place_id integer);
create table rdf_place_zone (zone_id integer, admin_place_id integer);
create table rdf_city_poi (poi_id integer, cat_id integer, iso_country_code varchar, builtup_id integer, order8_id integer);
create table rdf_city_poi_names (poi_id integer, name_id integer);
create table rdf_city_poi_name (name_id integer, name varchar, language_code varchar);
create table rdf_city_poi_name_trans (name_id integer, name varchar, transliteration_type varchar);
create table rdf_link (link_id integer, left_admin_place_id integer, right_admin_place_id integer);
create table rdf_link_geometry (link_id integer, seq_num integer, lat integer, lon integer);
create table rdf_link_zone (link_id integer, zone_id integer);
create table rdf_road_link (link_id integer, road_name_id integer, left_address_range_id integer, right_address_range_id integer);
create table rdf_road_name (road_name_id integer, street_name varchar, language_code varchar);
create table rdf_road_name_trans (road_name_id integer, street_name varchar, transliteration_type varchar);
create table rdf_address_point (address_point_id integer, address varchar, address_type integer, side varchar,
  lat integer, lon integer, display_lat integer, display_lon integer, arrival_link_id integer);
create table rdf_address_range (address_range_id integer, first_address varchar, last_address varchar,
  scheme varchar, format varchar);
