-- map area business types: a limit area and a forbidden area, exclusive to each other; the higher priority wins
INSERT IGNORE INTO po_map_area_business_type (business_type, exclusive_group, priority) VALUES
  ('LIMIT', '1', 1),
  ('FORBIDDEN', '1', 2);

-- the processors run when an entity enters (IN), stays in (STA) or leaves (OUT) an area of the business type
INSERT IGNORE INTO po_map_area_business_type_processor (map_area_business_type_processor_id, map_area_business_type, rel_type, process_info) VALUES
  (1, 'LIMIT', 'IN', '{"processClassName": "com.ai.bss.position.services.processor.LimitMapAreaInProcessor"}'),
  (2, 'LIMIT', 'STA', '{"processClassName": "com.ai.bss.position.services.processor.LimitMapAreaStayProcessor"}'),
  (3, 'LIMIT', 'OUT', '{"processClassName": "com.ai.bss.position.services.processor.LimitMapAreaOutProcessor"}'),
  (4, 'FORBIDDEN', 'OUT', '{"processClassName": "com.ai.bss.position.services.processor.ForbiddenMapAreaOutProcessor"}');
