-- A small RDF data set: the country GRC with the order1 Attiki, the order2 Kentrikos Tomeas, the
-- order8 Athina (1119) and the built-ups Plaka and Psyrri (3110). Coordinates in 1/100000 degree.
insert into rdf_admin_hierarchy values
  (1, 'GRC', 0, null, null, null, null),
  (10, 'GRC', 1, 10, null, null, null),
  (20, 'GRC', 2, 10, 20, null, null),
  (80, 'GRC', 8, 10, 20, 80, null),
  (90, 'GRC', 9, 10, 20, 80, 90),
  (91, 'GRC', 9, 10, 20, 80, 91);
insert into rdf_admin_place values (1, 1111), (10, 1112), (20, 1113), (80, 1119), (90, 3110), (91, 3110);
insert into rdf_feature_names values
  (1, 1, 'A', 'N', 'B'), (10, 10, 'A', 'N', 'B'), (20, 20, 'A', 'N', 'B'), (80, 80, 'A', 'N', 'B'),
  (90, 90, 'A', 'N', 'B'), (91, 91, 'A', 'N', 'B'), (500, 500, 'Z', 'N', 'B'), (600, 600, 'Z', 'N', 'B');
insert into rdf_feature_name values
  (1, 'Ελλάδα', 'GRE'), (10, 'Attiki', 'GRE'), (20, 'Kentrikos Tomeas', 'GRE'), (80, 'Athina', 'GRE'),
  (90, 'Plaka', 'GRE'), (91, 'Psyrri', 'GRE'), (500, 'Monastiraki', 'GRE'), (600, 'Kolonaki', 'GRE');
insert into rdf_feature_name_trans values (1, 'Ellada', 'LAT');

-- Zones: Monastiraki (KA) is known as part of Athina and lies in Plaka and Psyrri; Kolonaki (KD)
-- lies in Plaka; a DA zone of Athina holds Akti Miaouli, whose link has no admin place.
insert into rdf_zone values (500, 'KA', 80), (600, 'KD', 90), (700, 'DA', 80);
insert into rdf_place_zone values (500, 90), (500, 91);
insert into rdf_link_zone values (11, 500), (12, 500), (13, 600), (31, 700);

-- City POIs: the hamlet Anafiotika (9998) in Plaka, the neighbourhood Thissio (9709) in Psyrri.
insert into rdf_city_poi values (9001, 9998, 'GRC', 90, 80), (9002, 9709, 'GRC', 91, 80);
insert into rdf_city_poi_names values (9001, 9001), (9002, 9002);
insert into rdf_city_poi_name values (9001, 'Anafiotika', 'GRE'), (9002, 'Thissio', 'GRE');

-- Links: Ermou runs west to east through Psyrri (12) and Plaka (11); Athinas runs north in Plaka.
insert into rdf_link values (11, 90, 90), (12, 91, 91), (13, 90, 90), (31, null, null);
insert into rdf_link_geometry values
  (11, 0, 3797600, 2372500), (11, 1, 3797600, 2373000),
  (12, 0, 3797600, 2372000), (12, 1, 3797600, 2372500),
  (13, 0, 3797600, 2372700), (13, 1, 3798200, 2372700),
  (31, 0, 3794000, 2364000), (31, 1, 3794000, 2364500);
insert into rdf_road_name values (1, 'Οδός Ερμού', 'GRE'), (2, 'Athinas', 'GRE'), (3, 'Akti Miaouli', 'GRE');
insert into rdf_road_name_trans values (1, 'Odos Ermou', 'LAT');
insert into rdf_road_link values (11, 1, 1, 2), (12, 1, 3, 4), (13, 2, 5, 5), (31, 3, null, null);
insert into rdf_address_range values
  (1, '1', '19', 'O', 'N'), (2, '2', '20', 'E', 'N'), (3, '21', '39', 'O', 'N'), (4, '22', '40', 'E', 'N'),
  (5, '1', '10', 'M', 'N');
insert into rdf_address_point values
  (1001, '7', 1, 'L', 3797610, 2372640, 3797620, 2372640, 11),
  (1002, '8', 1, 'R', 3797590, 2372660, 3797580, 2372660, 11);
